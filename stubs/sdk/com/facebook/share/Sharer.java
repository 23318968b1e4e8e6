/** Stand-in for the Facebook SDK's Sharer (not the real SDK): holds the result of a share. */
package com.facebook.share;

public interface Sharer {
    /** The result of a share: the id of the post it made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }

        @Override
        public String toString() {
            return "{Sharer.Result postId:" + postId + "}";
        }
    }
}
