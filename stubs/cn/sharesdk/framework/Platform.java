package cn.sharesdk.framework;

/** Stand-in for a ShareSDK platform: known by its name. */
public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** The share's parameters; the tags only feed the service's statistics. */
    public static class ShareParams {
        public void setTags(String[] tags) {}
    }
}
