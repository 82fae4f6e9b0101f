package cn.sharesdk.onekeyshare;

/** Stand-in for the one-key share page's look. */
public enum OnekeyShareTheme {
    CLASSIC
}
