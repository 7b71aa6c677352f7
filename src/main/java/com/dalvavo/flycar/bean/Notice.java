/*
 * Holds one system notice; SystemInfoAdapter shows only content and createTime, and shows the time
 * as given. topic, subTopic and type have setters only, so they are stored but nothing here reads
 * them back.
 */
package com.dalvavo.flycar.bean;

/**
 * A system notice.
 */
public class Notice {
	private String id;
	private String topic;
	private String subTopic;
	private String content;
	private String createTime;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setSubTopic(String subTopic) {
		this.subTopic = subTopic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setType(int type) {
		this.type = type;
	}
}
