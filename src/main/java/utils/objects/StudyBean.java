/*
 * Carries one study word as plain data: an id, the word, its meaning, a symbol string, a reference
 * and file-name pair for each of a thumbnail, an original and a sound, plus a choice flag. A bean
 * can start empty and be filled through setters, be made by the nested Builder, or be rebuilt from
 * a Parcel through CREATOR. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel is read back by position.
 */
package utils.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyBean implements Parcelable {

    /**
     * Kept only in memory: writeToParcel skips it, so a bean rebuilt from a Parcel always has
     * choice false.
     */
    public boolean choice;
    public int id;
    public String engWord;
    public String chsMeans;
    public String symbol;
    public String thumb_ref;
    public String thumb_fn;
    public String org_ref;
    public String org_fn;
    public String sound_ref;
    public String sound_fn;

    public StudyBean() {
    }

    /**
     * Reads the int id and then the nine strings in exactly the order writeToParcel wrote them;
     * reading in any other order would put one field's text into another field.
     */
    public StudyBean(Parcel _in) {
        id = _in.readInt();
        engWord = _in.readString();
        chsMeans = _in.readString();
        symbol = _in.readString();
        thumb_ref = _in.readString();
        thumb_fn = _in.readString();
        org_ref = _in.readString();
        org_fn = _in.readString();
        sound_ref = _in.readString();
        sound_fn = _in.readString();
    }

    /**
     * Copies all eleven builder fields, choice included, so a built bean keeps the flag that a
     * parceled bean loses.
     */
    public StudyBean(Builder builder) {
        choice = builder.choice;
        id = builder.id;
        engWord = builder.engWord;
        chsMeans = builder.chsMeans;
        symbol = builder.symbol;
        thumb_ref = builder.thumb_ref;
        thumb_fn = builder.thumb_fn;
        org_ref = builder.org_ref;
        org_fn = builder.org_fn;
        sound_ref = builder.sound_ref;
        sound_fn = builder.sound_fn;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEngWord() {
        return engWord;
    }

    public void setEngWord(String engWord) {
        this.engWord = engWord;
    }

    public String getChsMeans() {
        return chsMeans;
    }

    public void setChsMeans(String chsMeans) {
        this.chsMeans = chsMeans;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getThumb_ref() {
        return thumb_ref;
    }

    public void setThumb_ref(String thumb_ref) {
        this.thumb_ref = thumb_ref;
    }

    public String getThumb_fn() {
        return thumb_fn;
    }

    public void setThumb_fn(String thumb_fn) {
        this.thumb_fn = thumb_fn;
    }

    public String getOrg_ref() {
        return org_ref;
    }

    public void setOrg_ref(String org_ref) {
        this.org_ref = org_ref;
    }

    public String getOrg_fn() {
        return org_fn;
    }

    public void setOrg_fn(String org_fn) {
        this.org_fn = org_fn;
    }

    public String getSound_ref() {
        return sound_ref;
    }

    public void setSound_ref(String sound_ref) {
        this.sound_ref = sound_ref;
    }

    public String getSound_fn() {
        return sound_fn;
    }

    public void setSound_fn(String sound_fn) {
        this.sound_fn = sound_fn;
    }

    @Override
    public String toString() {
        return "LearningBean [" +
                "choice=" + choice +
                ", id=" + id +
                ", engWord=" + engWord +
                ", chsMeans=" + chsMeans +
                ", symbol=" + symbol +
                ", thumb_ref=" + thumb_ref +
                ", thumb_fn=" + thumb_fn +
                ", org_ref=" + org_ref +
                ", org_fn=" + org_fn +
                ", sound_ref=" + sound_ref +
                ", sound_fn=" + sound_fn +
                "]";
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling;
     * createFromParcel hands off to the Parcel constructor, and newArray returns an array whose
     * slots all start null.
     */
    public static final Parcelable.Creator<StudyBean> CREATOR = new Creator<StudyBean>() {
        @Override
        public StudyBean[] newArray(int size) {
            return new StudyBean[size];
        }

        @Override
        public StudyBean createFromParcel(Parcel _source) {
            return new StudyBean(_source);
        }

    };

    @Override
    public int describeContents() {
        // Zero, because the bean writes no file descriptors, only one int and strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: a bean with id 7 and engWord "apple" writes 7 first, then "apple", then
        // chsMeans and the rest; a null string is written as null and read back as null.
        dest.writeInt(id);
        dest.writeString(engWord);
        dest.writeString(chsMeans);
        dest.writeString(symbol);
        dest.writeString(thumb_ref);
        dest.writeString(thumb_fn);
        dest.writeString(org_ref);
        dest.writeString(org_fn);
        dest.writeString(sound_ref);
        dest.writeString(sound_fn);
    }

    /**
     * Mutable helper whose public fields mirror the bean; each setter returns this, so calls
     * chain, as in new Builder().setId(3).setEngWord("cat").build().
     */
    public static class Builder {
        public boolean choice;
        public int id;
        public String engWord;
        public String chsMeans;
        public String symbol;
        public String thumb_ref;
        public String thumb_fn;
        public String org_ref;
        public String org_fn;
        public String sound_ref;
        public String sound_fn;

        /**
         * Each call makes a new bean from the current fields, and fields never set stay false, 0
         * or null; changing the builder afterwards does not touch beans it already built.
         */
        public StudyBean build() {
            return new StudyBean(this);
        }

        public Builder setChoice(boolean choice) {
            this.choice = choice;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setEngWord(String engWord) {
            this.engWord = engWord;
            return this;
        }

        public Builder setChsMeans(String chsMeans) {
            this.chsMeans = chsMeans;
            return this;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setThumb_ref(String thumb_ref) {
            this.thumb_ref = thumb_ref;
            return this;
        }

        public Builder setThumb_fn(String thumb_fn) {
            this.thumb_fn = thumb_fn;
            return this;
        }

        public Builder setOrg_ref(String org_ref) {
            this.org_ref = org_ref;
            return this;
        }

        public Builder setOrg_fn(String org_fn) {
            this.org_fn = org_fn;
            return this;
        }

        public Builder setSound_ref(String sound_ref) {
            this.sound_ref = sound_ref;
            return this;
        }

        public Builder setSound_fn(String sound_fn) {
            this.sound_fn = sound_fn;
            return this;
        }

    }
}
