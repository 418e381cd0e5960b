/*
 * Groups key names and numeric codes in nested static classes, so that call sites read as paths
 * such as C.api.keyName.code.
 */
package com.zalvavik.whitelabel.constant;

/**
 * Constants shared by the API replies and the screens.
 */
public class C {

    public static class api {
        public static class keyName {
            /**
             * The status field of every reply. DataUpdateHandler and WidgetUpdateHandler treat 200
             * as success and read error for the text of any other code.
             */
            public static final String code = "code";
            public static final String error = "error";
        }
    }

    /**
     * The numbers the server sends for a challenge's type; ChallengeType.from maps them to the
     * enum and any other number to NORMAL.
     */
    public static class challengeType {
        public static final int normal = 1;
        public static final int quiz = 2;
        public static final int quizrepeat = 3;
        public static final int key = 4;
        public static final int prediction = 5;
        public static final int poll = 6;
        public static final int qr = 7;
    }

    public static class connection {
        public static class url {
            public static class object {
                public static final String unread = "unread";
            }

            /**
             * Names of request parameters; API sends masterId and gameId under these names.
             */
            public static class param {
                public static final String deviceToken = "deviceToken";
                public static final String masterId = "masterId";
                public static final String gameId = "gameId";
            }

            public static class property {
                public static final String title = "title";
                public static final String image = "image";
                public static final String url = "url";
            }
        }
    }

    public static class optionsMenu {
        public static final boolean allowBookmarks = true;
    }
}
