/*
 * Checks the shared room cache from Sheng: which message types it keeps and how many, how room
 * ownership follows the entered room's creator, and what clear resets.
 */
package cn.welvonia.im.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomMsgDomain;

@RunWith(RobolectricTestRunner.class)
public class RoomTempCacheTest {

    private static ChatRoomMsgDomain msg(int type) {
        ChatRoomMsgDomain msg = new ChatRoomMsgDomain();
        msg.setMsgType(type);
        return msg;
    }

    @Test
    public void onlyShownMessageTypesAreKeptAndTheOldestGoesPast150() {
        RoomTempCache cache = Sheng.getRoomTempCache();
        cache.addMsg(msg(2));
        // Type 2 is dropped, while types 0 and 8 are kept.
        assertEquals(0, cache.getMsgLists().size());
        ChatRoomMsgDomain first = msg(0);
        cache.addMsg(first);
        for (int i = 0; i < 151; i++) {
            cache.addMsg(msg(8));
        }
        // 152 messages are accepted but only 151 remain, so the earliest one, first, was pushed
        // out.
        assertEquals(151, cache.getMsgLists().size());
        assertFalse(cache.getMsgLists().contains(first));
    }

    @Test
    public void ownerIsTheCreatorOfTheEnteredRoomAndClearForgetsTheRoom() {
        RoomTempCache cache = Sheng.getRoomTempCache();
        AccountCache.setAccount("ss7");
        // The second ChatRoomInfo argument is the value compared with the current account, and ss8
        // against ss7 means not the owner.
        cache.setYunxinRoomInfo(new EnterChatRoomResultData(new ChatRoomInfo("r1", "ss8", null, 1), null));
        assertFalse(cache.isRoomOwner());
        cache.setYunxinRoomInfo(new EnterChatRoomResultData(new ChatRoomInfo("r1", "ss7", null, 1), null));
        cache.setMicLocked(true);
        assertTrue(cache.isRoomOwner());

        cache.clear();
        // After clear, the room info, the ownership check and the mic lock all read as unset.
        assertFalse(cache.isRoomOwner());
        assertFalse(cache.isMicLocked());
        assertNull(cache.getChatRoomInfoDomain());
    }

    @Test
    public void aMicMutedInTheLastSingleRoomIsNotMutedAfterClear() {
        RoomTempCache cache = Sheng.getRoomTempCache();
        cache.setMicState(2);

        cache.clear();
        // clear sets the mic state back from 2 to 0.
        assertEquals(0, cache.getMicState());
    }
}
