/*
 * Holds the account's profile fields. getStringArray packs four of them for display, and the head
 * image file is kept apart from the array.
 */
package utils.objects;

/**
 * The account's profile, as a table_user_info row (see utils.db.UserInfoManager).
 */
public class UserInfo {

    private String name;
    private String gender;
    private String eMail;
    private String phone;
    private String headImgFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadImgFile() {
        return headImgFile;
    }

    public void setHeadImgFile(String headImgFile) {
        this.headImgFile = headImgFile;
    }

    /**
     * The values of the account rows in R.array.acc_and_sec order; an unset value is "".
     */
    public String[] getStringArray() {
        // headImgFile is left out, so exactly four values come back, and their order must match
        // the rows they fill.
        String[] values = {name, gender, eMail, phone};
        // Replacing each null with "" lets every entry be shown directly. With name "A" and the
        // other three fields unset, the result is {"A", "", "", ""}.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                values[i] = "";
            }
        }
        // A new array is built on each call, so changing the returned array does not touch the
        // fields.
        return values;
    }
}
