/*
 * Runs the manager's queued work on the shared background looper that the manager hands in. Each
 * message code is posted by one of CrackdownManager's request methods, and the matching case
 * unpacks arg1, arg2 and obj and calls the manager handler for it. All cases run one at a time on
 * that looper, in posting order, so a handler here never overlaps another handler from this class.
 */
package com.drarivio.shelper.crackdown;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivio.shelper.crackdown.util.Logger;

final class CrackdownHandler extends Handler {
    /**
     * Back-reference set once by the constructor; every case delegates to it.
     */
    private CrackdownManager manager;

    CrackdownHandler(CrackdownManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The codes match the senders in CrackdownManager: 100 requestRusParse, 103
        // requestAppChange, 104 onActivityChanged, 106 the constructor, 107
        // requestCallNotification and 108 requestEncryptUpdate. The cases for 101, 102 and 105
        // have no sender in the manager shown, because the screen callbacks call the manager
        // directly.
        switch (msg.what) {
            case 100: {
                String key = (String) msg.obj;
                CrackdownManager.handleRusParse(manager, key);
                break;
            }
            case 101:
                manager.handleScreenOff();
                break;
            case 102:
                manager.handleScreenOn();
                break;
            case 103: {
                // 应用变化消息暂不处理
                Object intent = msg.obj;
                break;
            }
            // onActivityChanged packs uid into arg1, pid into arg2 and the component into obj, and
            // this case reads them back in the same order.
            case 104: {
                int uid = msg.arg1;
                int pid = msg.arg2;
                ComponentName component = (ComponentName) msg.obj;
                CrackdownManager.handleActivityChanged(manager, uid, pid, component);
                break;
            }
            case 105:
                manager.handleUserPresent();
                break;
            case 106:
                CrackdownManager.handleUpdateHangupId(manager);
                break;
            // requestCallNotification puts the index in arg1 and the number in obj. A null number
            // with index -1 means cancel all.
            case 107: {
                int index = msg.arg1;
                String number = (String) msg.obj;
                CrackdownManager.handleCallNotification(manager, number, index);
                break;
            }
            case 108:
                CrackdownManager.handleUpdateEncrypts(manager);
                break;
            default:
                Logger.logError("OplusCrackdownManager", "UNKNOW message");
                break;
        }
    }
}
