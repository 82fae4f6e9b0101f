package utils.objects;

/**
 * One member or white-list entry of a watch. flag: 0 me, 1 primary, 2 me and primary, 3 invited,
 * 4 other; action: 1 delete, 2 add or change.
 */
public class MemberBean {

    private String account;
    private String relation;
    private int flag;
    private boolean canEdit;
    private int action;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
