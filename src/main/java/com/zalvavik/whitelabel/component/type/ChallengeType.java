package com.zalvavik.whitelabel.component.type;

import com.zalvavik.whitelabel.constant.C;

/**
 * Challenge types, by the numeric type that the server sends (C.challengeType).
 */
public enum ChallengeType {
    NORMAL(C.challengeType.normal),
    QUIZ(C.challengeType.quiz),
    QUIZ_REPEAT(C.challengeType.quizrepeat),
    KEY(C.challengeType.key),
    PREDICTION(C.challengeType.prediction),
    POLL(C.challengeType.poll),
    QR(C.challengeType.qr);

    private final int type;

    ChallengeType(int type) {
        this.type = type;
    }

    /**
     * The type for a numeric challenge type; an unknown number counts as NORMAL. A quiz that may be
     * repeated counts as QUIZ_REPEAT.
     */
    public static ChallengeType from(int type, boolean repeatable, boolean photo) {
        for (ChallengeType t : values()) {
            if (t.type == type) {
                return (t == QUIZ && repeatable) ? QUIZ_REPEAT : t;
            }
        }
        return NORMAL;
    }
}
