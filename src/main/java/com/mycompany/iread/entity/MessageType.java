/*
 * Lists the two kinds of message a Message can carry.
 */
package com.mycompany.iread.entity;

public enum MessageType {
	USER_UPGRADE, TIAN_MA
}
