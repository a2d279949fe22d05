package cn.garmevio.jane.page.community;

import static cn.garmevio.jane.page.community.CommunityTest.run;
import static cn.garmevio.jane.page.community.CommunityTest.signedInHome;
import static cn.garmevio.jane.page.community.CommunityTest.tap;
import static cn.garmevio.jane.page.community.CommunityTest.text;
import static cn.garmevio.jane.page.community.CommunityTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taltabex.mqtt.MQTTChatMsgDb;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.velrivex.common.chatpage.ChatPage;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.SomeOnePage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.garmevio.communitylib.R;
import cn.garmevio.jane.MainActivity;
import server.AppServer;

/**
 * A chat message through the replacement server's broker. In a class of its own: the chat client is
 * process-wide, as on a device, and stays with the broker of the test that connected it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {

    @After
    public void stop() {
        AppServer.stop();
    }

    @Test
    public void chatMessageReachesThePeerAndIsListed() throws Exception {
        MainActivity activity = signedInHome("13800000031");
        View root = activity.getWindow().getDecorView();
        // the other side: user 900002's own client on the broker
        final List<String> received = new ArrayList<>();
        MqttClient peer = new MqttClient(System.getProperty("mqtt.server"), "peer900002", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("900002");
        options.setPassword("im-900002".toCharArray());
        peer.connect(options);
        peer.subscribe("client/900002", (topic, message) -> received.add(new String(message.getPayload(), "UTF-8")));

        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        CommunityTest.press(text(activity, "Mo"));
        run(() -> !views(root, SomeOnePage.class).isEmpty() && text(views(root, SomeOnePage.class).get(0), "聊天") != null);
        tap(views(root, SomeOnePage.class).get(0), "聊天");
        ((EditText) root.findViewById(R.id.chat_input)).setText("Hello from the lake");
        CommunityTest.press(root.findViewById(R.id.chat_send));
        run(() -> !received.isEmpty());
        assertTrue(String.valueOf(received), !received.isEmpty() && received.get(0).contains("Hello from the lake"));

        CommunityTest.back(activity);
        tap(activity, "Chat");
        run(() -> text(activity, "Hello from the lake") != null);
        assertNotNull(text(activity, "Hello from the lake"));
        View row = text(activity, "Hello from the lake");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // the row names him as the server knows him, not by his id
        final View shownRow = row;
        run(() -> text(shownRow, "Mo") != null);
        assertNotNull("the row names him by his id", text(row, "Mo"));
        assertEquals("Mo", text(row, "Mo").getText().toString());
        // a tap on the row opens the chat with him again (his page opens from the row's icon)
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        CommunityTest.idle(2000);
        assertEquals(1, views(root, ChatPage.class).size());
        // titled by his name, with the message sent before
        ChatPage chat = views(root, ChatPage.class).get(0);
        assertNotNull("the chat is titled by his id", text(chat, "Mo"));
        assertEquals("Mo", text(chat, "Mo").getText().toString());
        assertNotNull(text(chat, "Hello from the lake"));

        // the reopened chat stays live: his answer shows at once, and a second message reaches him
        String me = new JSONObject(received.get(0)).getString("sender");
        peer.publish("client/android/client/" + me, new MqttMessage(("{\"msg_id\":\"m2\",\"from\":\"client\",\"sender\":\"900002\","
                + "\"peer\":\"" + me + "\",\"to\":\"client\",\"type\":\"text\",\"items\":{\"txt_content\":\"Hello from the hill\"},"
                + "\"extra\":\"{\\\"nickname\\\":\\\"Mo\\\"}\"}").getBytes("UTF-8")));
        run(() -> text(chat, "Hello from the hill") != null);
        assertNotNull(text(chat, "Hello from the hill"));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("See you there");
        CommunityTest.press(chat.findViewById(R.id.chat_send));
        run(() -> received.size() > 1);
        peer.disconnect();
        assertTrue(String.valueOf(received), received.size() > 1 && received.get(1).contains("See you there"));
    }

    @Test
    public void savingAStoredMessageAgainKeepsItsRowId() {
        String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "im").getPath();
        MQTTChatMsg first = new MQTTChatMsg();
        MQTTChatMsg second = new MQTTChatMsg();
        for (MQTTChatMsg msg : new MQTTChatMsg[]{first, second}) {
            msg.groupId = msg == first ? "m1" : "m2";
            msg.address = "text";
            msg.soundUrl = "Hello";
            msg.extra = "900002";
            msg.latitude = "client";
            msg.nickname = "900002";
            msg.receiveTime = 1000;
            MQTTChatMsgDb.saveChatMsg(msg, dir, "900002");
        }
        long rowId = second.timestamp;
        // a resend saves the stored message again: it updates its row and keeps naming it
        MQTTChatMsgDb.saveChatMsg(second, dir, "900002");
        assertEquals(rowId, second.timestamp);
    }
}
