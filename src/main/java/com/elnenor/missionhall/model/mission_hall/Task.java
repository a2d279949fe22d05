package com.elnenor.missionhall.model.mission_hall;

/** Request bodies of the hall's task queries. */
public class Task {

    /** Asks whether a reward is left to collect. */
    public static class IsRemainAward {
        private String receiverId;
        private String sign;
        private String timestamp;

        public IsRemainAward() {
        }

        public IsRemainAward(String receiverId, String sign, String timestamp) {
            this.receiverId = receiverId;
            this.sign = sign;
            this.timestamp = timestamp;
        }

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
