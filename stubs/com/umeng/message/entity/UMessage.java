// Stand-in for the Umeng push SDK's message entity (com.umeng.message.entity.UMessage), written
// from its caller activity/App, which only receives it in the handler methods and reads no member.
package com.umeng.message.entity;

public class UMessage {
}
