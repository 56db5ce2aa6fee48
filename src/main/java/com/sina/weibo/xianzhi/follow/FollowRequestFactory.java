/*
 * Chooses, from a type string, an object that builds follow and unfollow network requests, and
 * passes both create calls on to it. "user_follow" builds friendship requests from the user id and
 * the object id; "topic_follow" builds subject requests from the userId argument alone. Any other
 * type leaves requester null, so both create methods then throw NullPointerException, and a null
 * type makes the switch itself throw.
 */
package com.sina.weibo.xianzhi.follow;

import com.sina.weibo.xianzhi.api.FriendshipBuildAltRequest;
import com.sina.weibo.xianzhi.api.FriendshipBuildRequest;
import com.sina.weibo.xianzhi.api.SubjectFollowRequest;
import com.sina.weibo.xianzhi.api.SubjectUnfollowRequest;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;

public final class FollowRequestFactory {

    /**
     * Set only in the constructor. Each create call asks it for a new request object.
     */
    private FollowRequester requester;

    public FollowRequestFactory(final String type, final String userId, final String objectId) {
        switch (type) {
            case "user_follow":
                requester = new UserFollowRequester(userId, objectId);
                break;
            case "topic_follow":
                requester = new TopicFollowRequester(userId);
                break;
        }
    }

    public final JsonObjectRequest createFollowRequest() {
        return requester.createFollowRequest();
    }

    public final JsonObjectRequest createUnfollowRequest() {
        return requester.createUnfollowRequest();
    }

    /**
     * Both requests take the same two ids in the same order, and only the request class differs
     * between following and unfollowing.
     */
    public final class UserFollowRequester implements FollowRequester {

        String userId;
        String followeeUserId;

        public UserFollowRequester(final String userId, final String followeeUserId) {
            this.userId = userId;
            this.followeeUserId = followeeUserId;
        }

        @Override
        public final JsonObjectRequest createFollowRequest() {
            return new FriendshipBuildRequest(userId, followeeUserId);
        }

        @Override
        public final JsonObjectRequest createUnfollowRequest() {
            return new FriendshipBuildAltRequest(userId, followeeUserId);
        }
    }

    /**
     * Both requests carry only the one id given at construction.
     */
    public final class TopicFollowRequester implements FollowRequester {

        String topicId;

        public TopicFollowRequester(final String topicId) {
            this.topicId = topicId;
        }

        @Override
        public final JsonObjectRequest createFollowRequest() {
            return new SubjectFollowRequest(topicId);
        }

        @Override
        public final JsonObjectRequest createUnfollowRequest() {
            return new SubjectUnfollowRequest(topicId);
        }
    }

    /**
     * Shared shape of both requesters, so the factory can pass calls on without knowing which kind
     * it holds.
     */
    public interface FollowRequester {

        JsonObjectRequest createFollowRequest();
        JsonObjectRequest createUnfollowRequest();
    }
}
