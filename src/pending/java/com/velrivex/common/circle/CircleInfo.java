package com.velrivex.common.circle;

/**
 * The data of the circle pages: circles, their members, threads, replies, activities and the
 * drafts of threads being posted. ServiceUtils fills them from the community server's answers;
 * the pages fill the drafts.
 */
public class CircleInfo {

    public static class DraftsInfo {
    }

    public static class YONSuccessInfo {
    }

    public static class CircleMemberInfo {
    }

    public static class ReplayNoteInfo {
    }

    public static class CircleMemberContainer {
    }

    public static class ContainHotThreadInfo {
    }

    public static class CirclePageInfo {
    }

    public static class CircleNoteInfo {
    }

    public static class HotThreadInfo {
    }

    public static class CollectThreadInfo {
    }

    public static class NCirclePageInfo {
    }

    public static class Circlemessage {
    }

    public static class MyThreadInfo {
    }

    public static class ActivityDetailInfo {
    }

    public static class ReplyListInfo {
    }

    public static class MyThreadInfomation {
    }

    public static class CircleImageInfo {
    }

    public static class PostBaseInfo {
    }

    public static class CircleTopicInfo {
    }

    public static class CircleInfoAndList {
    }

    public static class ActivityListByCircle {
    }

    public static class ReplayNoteInfos {
    }

    public static class MainAndReplayThread {
    }

    public static class OpusTopic {
    }

    public static class AllCirclePageInfo {
    }
}
