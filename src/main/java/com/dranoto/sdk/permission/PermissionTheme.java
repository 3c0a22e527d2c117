/*
 * Builds a permission theme by walking an XML resource with a pull parser and turning each named
 * permission element into a PermissionAttr. Each PermissionAttr is stored in a Bundle under its
 * name. The root PermissionTheme element supplies a background drawable. Each permission element
 * supplies an icon, plus a description and a subject that are each either a string resource id or
 * literal text. getPermission looks entries up by name and returns null for names never parsed.
 * Any exception stops parsing before setParsed(true), so isParsed stays false and only the entries
 * read so far remain.
 */
package com.dranoto.sdk.permission;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.dranoto.sdk.theme.PangTheme;

import org.xmlpull.v1.XmlPullParser;

/**
 * Permission theme
 * <p>
 * see permission_theme.xml
 */
public class PermissionTheme extends PangTheme {
    private static final String TAG = PermissionTheme.class.getSimpleName();
    /**
     * Maps each permission name to its PermissionAttr; a name repeated in the XML keeps only its
     * last entry, since putParcelable replaces the earlier value.
     */
    private Bundle mBundle = new Bundle();

    /**
     * Stays 0 when no PermissionTheme element is seen, and becomes -1 when that element has no
     * background resource.
     */
    @DrawableRes
    int mBackground;

    public PermissionTheme(@NonNull XmlResourceParser parser) {
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Only start tags carry data; every other event just falls through to
                // parser.next() at the bottom of the loop.
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("PermissionTheme")) {
                        mBackground = parser.getAttributeResourceValue(null, "background", -1);
                    }

                    if (parser.getName().equals("permission")) {
                        String permissionName = parser.getAttributeValue(null, "name");
                        if (permissionName == null || permissionName.length() == 0) {
                            // skip unnamed entries, advancing so the loop does not stall
                            parser.next();
                            continue;
                        }

                        PermissionAttr permission = new PermissionAttr();
                        permission.icon = parser.getAttributeResourceValue(null, "icon", -1);

                        String desc = parser.getAttributeValue(null, "desc");
                        if (desc != null) {
                            // A value such as "@12345" is read as resource id 12345 from the
                            // digits after the @. Anything after @ that is not a decimal integer
                            // makes parseInt throw, which ends the whole parse. A lone "@" or
                            // other non-empty text is kept as literal text, and an empty value
                            // leaves both fields unset.
                            if (desc.length() > 1 && desc.charAt(0) == '@') {
                                permission.descRes = Integer.parseInt(desc.substring(1));
                            } else if (desc.length() > 0) {
                                permission.desc = desc;
                            }
                        }

                        String subject = parser.getAttributeValue(null, "subject");
                        if (subject != null) {
                            if (subject.length() > 1 && subject.charAt(0) == '@') {
                                permission.subjectRes = Integer.parseInt(subject.substring(1));
                            } else if (subject.length() > 0) {
                                permission.subject = subject;
                            }
                        }
                        mBundle.putParcelable(permissionName, permission);
                    }
                }
                // Advancing here on every pass, including after a stored permission, is what moves
                // the loop toward END_DOCUMENT.
                parser.next();
            }
            setParsed(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PermissionAttr getPermission(String name) {
        return mBundle.getParcelable(name);
    }

    /**
     * Per-permission display values, where -1 and null mean an unset resource id or text; merge
     * relies on those markers.
     */
    static final class PermissionAttr implements Parcelable {
        @DrawableRes
        private int icon = -1;
        @StringRes
        private int descRes = -1;
        private String desc;
        @StringRes
        private int subjectRes = -1;
        private String subject;

        private PermissionAttr() {
        }

        private PermissionAttr(@DrawableRes int icon, @StringRes int desc) {
            this.icon = icon;
            this.descRes = desc;
        }

        private PermissionAttr(@DrawableRes int icon, String desc) {
            this.icon = icon;
            this.desc = desc;
        }

        private PermissionAttr(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Fills only the fields still unset here from another and keeps any value already present.
         * For example, an entry with icon 5 and no desc, merged with one holding icon 7 and desc
         * "Camera", ends with icon 5 and desc "Camera". another must not be null.
         */
        public void merge(PermissionAttr another) {
            icon = icon == -1 ? another.icon : icon;
            descRes = descRes == -1 ? another.descRes : descRes;
            desc = desc == null ? another.desc : desc;
            subjectRes = subjectRes == -1 ? another.subjectRes : subjectRes;
            subject = subject == null ? another.subject : subject;
        }

        int getIcon() {
            return icon;
        }

        int getDescRes() {
            return descRes;
        }

        String getDesc() {
            return desc;
        }

        int getSubjectRes() {
            return subjectRes;
        }

        String getSubject() {
            return subject;
        }


        /**
         * Rebuilds a PermissionAttr through the private Parcel constructor whenever a Parcel
         * holding one is unmarshalled.
         */
        @SuppressWarnings("rawtypes")
        public static final  Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new PermissionAttr(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new PermissionAttr[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order icon, descRes, desc, subjectRes, subject must match readFromParcel
         * exactly, because Parcel values are read back by position.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(icon);
            parcel.writeInt(descRes);
            parcel.writeString(desc);
            parcel.writeInt(subjectRes);
            parcel.writeString(subject);
        }

        private void readFromParcel(Parcel parcel) {
            icon = parcel.readInt();
            descRes = parcel.readInt();
            desc = parcel.readString();
            subjectRes = parcel.readInt();
            subject = parcel.readString();
        }
    }
}
