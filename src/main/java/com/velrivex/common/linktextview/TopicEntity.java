package com.velrivex.common.linktextview;

/** A topic put into a post's text ("#name#") and its id. */
public class TopicEntity {
	public String topicName;
	public int topicId;

	public TopicEntity(String topicName, int topicId) {
		this.topicName = topicName;
		this.topicId = topicId;
	}
}
