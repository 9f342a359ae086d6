// Stand-in for JPush's CustomMessage: a pass-through (in-app) message.
package cn.jpush.android.api;

public class CustomMessage {
}
