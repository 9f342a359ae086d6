// Stand-in for Xiaomi push's MiPushCommandMessage: the result of a command (register, set alias, ...).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
}
