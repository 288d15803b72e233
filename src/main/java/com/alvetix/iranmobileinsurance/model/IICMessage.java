/*
 * Message row stored via the ORM Entity, with sender, content, raw text, links and time values as
 * strings, plus booleans for chat header visibility and unread state.
 */
package com.alvetix.iranmobileinsurance.model;

import com.garralia.ormdroid.Entity;

public class IICMessage extends Entity {
	public int id;
	public String sender;
	public String displayDate;
	public String messageContent;
	public String timeReceived;
	public String messageType;
	public String link;
	public String messageRaw;
	public String imageLink;
	public boolean isChatHeaderVisible;
	public String action;
	public String jTimeReceived;
	public boolean isUnread;
}
