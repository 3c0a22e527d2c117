/*
 * Describes a GET request that sends no @Param fields and whose url() is an empty string. Its Data
 * class holds game settings from the response: a key string, two optional notices, terms and
 * privacy texts, login client settings, a few link strings, a log flag and an app ID. A response
 * is valid only when terms_of_service and privacy_policy are both non-null and every notice
 * present has a desc and a type. The login settings and the other strings are never checked.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Key;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @see #url() : 데이터 변환시 필요한 url 정보 반환.
 */
public final class GetGameInformation extends PSRequest<GetGameInformation> {
    /**
     * 바인딩 결과 객체.
     *
     * @see #url() : 데이터 변환시 필요한 url 정보 반환.
     */
    static public final class Data extends PSRequest.InvalidValueCheckClass {

        /**
         * A notice has title, desc, format and type strings. Only desc and type are required, so a
         * notice with no title or format still passes.
         */
        static public final class NoticeObject extends InvalidValueCheckClass {
            private String title;
            private String desc;
            private String format;
            private String type;

            /**
             * Leaves all four fields null, so isInvalidValue is true until desc and type are set.
             */
            public NoticeObject() {
            }

            public NoticeObject(String title, String desc, String format, String type) {
                this.title = title;
                this.desc = desc;
                this.format = format;
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getFormat() {
                return format;
            }

            public String getType() {
                return type;
            }

            /**
             * Writes the four fields as one JSON object in a fixed key order. For example, title
             * "A", desc "B", format "text" and type "t" give
             * {"title":"A","desc":"B","format":"text","type":"t"}. Returns null if JSONStringer
             * throws, so callers must handle a null string.
             */
            public String getData() {
                try {
                    return new JSONStringer()
                            .object()
                            .key("title").value(title)
                            .key("desc").value(desc)
                            .key("format").value(format)
                            .key("type").value(type)
                            .endObject().toString();
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public boolean isInvalidValue() {
                return PSRequest.hasNull(desc, type);
            }
        }

        /**
         * 네이버 로그인을 위한 값을 가진 파라미터.
         */
        static public final class NaverAuthValueObject {
            /**
             * 글로벌의 경우에도 네이버 글로벌로 접근한다.
             */
            static public final class MootValueObject {
                private String consumer_key;
                private String consumer_secret_key;
                private int comunity_no;
                private int lounge_no;
                private boolean channelChangeable;
                private JSONObject channel_code;

                /**
                 * The getters use camel-case names such as getConsumerKey for consumer_key, but
                 * getChannel_code keeps the raw field name.
                 */
                public String getConsumerKey() {
                    return consumer_key;
                }

                public String getConsumerSecretKey() {
                    return consumer_secret_key;
                }

                public int getComunityNo() {
                    return comunity_no;
                }

                public int getLoungeNo() {
                    return lounge_no;
                }

                public boolean isChannelChangeable() {
                    return channelChangeable;
                }

                public JSONObject getChannel_code() {
                    return channel_code;
                }
            }

            /**
             * Unlike NoticeObject, this class has no isInvalidValue, and Data.isInvalidValue never
             * looks at it, so all of these values may be missing.
             */
            private String client_id;
            private String client_secret;
            private String client_name;
            private int cafe_id;
            /**
             * Holds the nested MootValueObject and may be null; only getGlobal reads it.
             */
            private MootValueObject global;

            public String getClient_id() {
                return client_id;
            }

            public String getClient_secret() {
                return client_secret;
            }

            public String getClient_name() {
                return client_name;
            }

            public int getCafe_id() {
                return cafe_id;
            }

            public MootValueObject getGlobal() {
                return global;
            }
        }

        private String sdk_publickey;
        private NoticeObject global_notice;
        private NoticeObject game_notice;
        private String terms_of_service;
        private String privacy_policy;
        private NaverAuthValueObject naver;
        private String gamecenter;
        private String pgmp;
        private String pgmp_baseurl;
        private int sdk_log_flag;
        @Key({"onestore", "appID"})
        private String onestore_appID;

        public String getSdk_publickey() {
            return sdk_publickey;
        }

        public NoticeObject getGlobal_notice() {
            return global_notice;
        }

        public NoticeObject getGame_notice() {
            return game_notice;
        }

        public String getTerms_of_service() {
            return terms_of_service;
        }

        public String getPrivacy_policy() {
            return privacy_policy;
        }

        /**
         * The getter's name differs from its field's name.
         */
        public NaverAuthValueObject getNaverAuthValueObject() {
            return naver;
        }

        public String getGamecenter() {
            return gamecenter;
        }

        public String getPgmp() {
            return pgmp;
        }

        public String getPgmp_baseurl() {
            return pgmp_baseurl;
        }

        public int getSdk_log_flag() {
            return sdk_log_flag;
        }

        public String getOnestore_appID() {
            return onestore_appID;
        }

        @Override
        public boolean isInvalidValue() {
            // Notices that are null are skipped rather than failing the check. For example, with
            // both texts set, global_notice null and a game_notice whose type is null, the result
            // is true because the game_notice check fails.
            return PSRequest.hasNull(terms_of_service, privacy_policy) ||
                    (global_notice != null && global_notice.isInvalidValue()) ||
                    (game_notice != null && game_notice.isInvalidValue());
        }
    }

    private Data data;

    @Override
    protected String getMethod() {
        // Among the requests here, this is the only one that overrides getMethod.
        return GET;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String url() {
        return "";
    }
}
