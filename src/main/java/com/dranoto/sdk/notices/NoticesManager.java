/*
 * Holds the public entry point for the SDK's notice handling as a lazily created singleton. The
 * base class's own methods do nothing: they ignore their arguments, report no notices and report
 * success from showNotices. getInstance hands out a NoticesManagerImp, which overrides them with
 * real behaviour. NoticeItem carries a notice's four strings and can travel through a Parcel,
 * writing and reading them in one fixed order.
 */
package com.dranoto.sdk.notices;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dranoto.sdk.Constant;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.util.DranoToSdkCommon;

public class NoticesManager extends DranoToSdkCommon implements Constant.ActivityValues{

    /**
     * This class follows the singleton pattern.
     * @return NoticesManager singleton
     */
    public static NoticesManager getInstance() {
        // LazyHolder's field is only initialised on the first call here, and the JVM makes that
        // class initialisation happen once even under concurrent calls.
        return LazyHolder.INSTANCE;
    }

    /**
     * Package-private so that NoticesManagerImp, in the same package, can subclass it while
     * outside code goes through getInstance.
     */
    NoticesManager() {    }

    public void setGlobalNoticeObject(GetGameInformation.Data.NoticeObject globalNoticeObject) {

    }

    public void setGameNoticeObject(GetGameInformation.Data.NoticeObject gameNoticeObject) {

    }

    public boolean hasNotices() {
        return false;
    }

    public boolean showNotices(Activity act, @NonNull BaseFragment.OnFragmentResultCallback callback) {
        return true;

    }

    /**
     * Immutable snapshot of a notice's type, format, title and desc that can be passed between
     * components as a Parcelable.
     */
    static final class NoticeItem implements Parcelable {

        private String type;
        private String format;
        private String title;
        private String desc;


        /**
         * Copies the four values out of the notice object, so the object must not be null.
         */
        NoticeItem(GetGameInformation.Data.NoticeObject object) {
            this(object.getType(), object.getFormat(), object.getTitle(), object.getDesc());
        }

        private NoticeItem(String type, String format, String title, String desc) {
            this.type = type;
            this.format = format;
            this.title = title;
            this.desc = desc;
        }

        private NoticeItem(Parcel in) {
            readFromParcel(in);
        }

        String getType() {
            return type;
        }

        String getFormat() {
            return format;
        }

        String getTitle() {
            return title;
        }

        String getDesc() {
            return desc;
        }


        /**
         * Must read in exactly the order writeToParcel writes (type, format, title, desc);
         * changing one order without the other silently swaps fields between them.
         */
        private void readFromParcel(Parcel in) {
            type = in.readString();
            format = in.readString();
            title = in.readString();
            desc = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(type);
            parcel.writeString(format);
            parcel.writeString(title);
            parcel.writeString(desc);
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild NoticeItem instances,
         * delegating to the Parcel constructor.
         */
        public static final Parcelable.Creator CREATOR
                = new Parcelable.Creator() {
            public NoticeItem createFromParcel(Parcel in) {
                return new NoticeItem(in);
            }
            public NoticeItem[] newArray(int size) {
                return new NoticeItem[size];
            }
        };

    }

    private static class LazyHolder {
        /**
         * The holder builds the subclass, so every getInstance caller gets NoticesManagerImp
         * behaviour through the NoticesManager type.
         */
        private static final NoticesManager INSTANCE = new NoticesManagerImp();
    }

}
