/*
 * Exercises the app's database manager against Robolectric's SQLite, one entity type per test. The
 * tests cover sessions filtered by status, chat messages whose options survive a round trip while
 * other fields are not stored, and an AppUiModel with a nested child saved twice. They also cover
 * generated Assistant ids, emptying the login table, and the parsing helpers on Assistant and
 * ChatMessage. Each test writes through insert or update and reads back through getById or
 * getSessions, so it checks the mapping in both directions.
 */
package com.telvelia.agent.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.telvelia.agent.App;
import com.telvelia.agent.enums.SessionStatusEnum;
import com.telvelia.agent.model.AppUiModel;
import com.telvelia.agent.model.Assistant;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.LoginInfoModel;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.model.SessionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NesunDbManagerTest {
    private final NesunDbManager db = NesunDbManager.getInstance();

    @Test
    public void pendingSessionIsFoundUntilSweptToOvertime() {
        // A session stored with status SESSION_DEFAULT is found by the status query. Once its
        // status is changed to SESSION_OVERTIME and updated, it moves from the one query result to
        // the other.
        Session session = new Session();
        session.setSessionId("s-1");
        session.setSessionInfo("打开设置");
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionTime(new Date(1000L));
        db.insert(session);

        assertEquals("打开设置", db.getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue()).get(0).getSessionInfo());

        session.setSessionStatus(SessionStatusEnum.SESSION_OVERTIME.getValue());
        db.update(session);
        assertTrue(db.getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue()).isEmpty());
        assertEquals(1, db.getSessions(SessionStatusEnum.SESSION_OVERTIME.getValue()).size());
        // getById takes the key as a string and returns null for an unknown id rather than
        // throwing.
        assertEquals("s-1", db.getById(Session.class, "s-1").getSessionId());
        assertNull(db.getById(Session.class, "missing"));
    }

    @Test
    public void chatMessageKeepsOptionsAndDropsIgnoredFields() {
        ChatMessage message = new ChatMessage();
        // update is called on a message that was never inserted, so it must also create the row.
        message.setId(7L);
        message.setContent("请选择");
        message.setOptions(Arrays.asList("A", "B"));
        message.setTasks(Collections.singletonList(new SessionModel.Tasks()));
        db.update(message);

        // The numeric id 7 is looked up with the string "7".
        ChatMessage loaded = db.getById(ChatMessage.class, "7");
        assertEquals(Arrays.asList("A", "B"), loaded.getOptions());
        assertEquals("请选择", loaded.getContent());
        // tasks and linkedApps come back null because they are not persisted.
        assertNull(loaded.getTasks());
        assertNull(loaded.getLinkedApps());
        // The raw table has neither a tasks nor an optionsList column, yet the options
        // round-tripped above, so they are stored without an optionsList column.
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(App.getContext().getDatabasePath("nesun_agent.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = raw.rawQuery("SELECT * FROM chat_message_info", null)) {
            assertEquals(-1, c.getColumnIndex("tasks"));
            assertEquals(-1, c.getColumnIndex("optionsList"));
        }
    }

    @Test
    public void appUiModelRoundTripsWithItsChild() {
        // The JSON has a nested data object. Saving the same model twice checks that a second save
        // of an existing row with its child does not fail.
        AppUiModel model = new Gson().fromJson("{\"code\":200,\"data\":{\"sampleHint\":\"h1|||h2\",\"mainAppTitle\":\"你好\"}}", AppUiModel.class);
        db.update(model);
        db.update(model);

        // The JSON carries no id, so the row is found by a fixed key string that the model itself
        // supplies.
        AppUiModel loaded = db.getById(AppUiModel.class, "com.telvelia.agent.app.ui.message");
        assertEquals("h1|||h2", loaded.getData().getSampleHint());
        assertEquals("你好", loaded.getData().getMainAppTitle());
        assertEquals(200, loaded.getCode());
    }

    @Test
    public void assistantGetsItsIdOnInsert() {
        // first and second are inserted one after the other. insert writes the generated id back
        // into each object, and the second id is one higher than the first.
        Assistant first = new Assistant();
        first.setAssistantName("早安");
        first.setStatus(0); // disabled
        Assistant second = new Assistant();
        db.insert(first);
        db.insert(second);

        assertTrue(first.getId() > 0);
        assertEquals(first.getId() + 1, second.getId());
        Assistant loaded = db.getById(Assistant.class, String.valueOf(first.getId()));
        assertEquals("早安", loaded.getAssistantName());
        // A status of 0 comes back as 0 and is not replaced by a default.
        assertEquals(0, loaded.getStatus());
    }

    @Test
    public void deleteAllEmptiesTheLoginTable() {
        LoginInfoModel login = new LoginInfoModel();
        login.setUserId("u1");
        login.setToken("t");
        db.update(login);
        assertNotNull(db.getById(LoginInfoModel.class, "u1"));

        // deleteAll on the class removes the row that update wrote.
        db.deleteAll(LoginInfoModel.class);
        assertNull(db.getById(LoginInfoModel.class, "u1"));
    }

    @Test
    public void modelParsersKeepTheirStatedBehaviour() {
        Assistant assistant = new Assistant();
        // parseRepeatDaysToIntList splits on commas: it is empty when the days are unset and gives
        // one item for "3". A space after a comma is not trimmed, so " 3" fails integer parsing
        // with NumberFormatException.
        assertTrue(assistant.parseRepeatDaysToIntList().isEmpty());
        assistant.setRepeatDays("1,3,5");
        assertEquals(Arrays.asList(1, 3, 5), assistant.parseRepeatDaysToIntList());
        assistant.setRepeatDays("3");
        assertEquals(Arrays.asList(3), assistant.parseRepeatDaysToIntList());
        assistant.setRepeatDays("1, 3");
        assertThrows(NumberFormatException.class, assistant::parseRepeatDaysToIntList);

        ChatMessage message = new ChatMessage();
        // A fresh message has an empty options list, and setting options to null makes optionsJson
        // null. An optionsJson that is not a JSON array gives empty options while its raw text is
        // kept.
        assertTrue(message.getOptions().isEmpty());
        message.setOptions(null);
        assertNull(message.getOptionsJson());
        ChatMessage bad = new Gson().fromJson("{\"optionsJson\":\"[not json\"}", ChatMessage.class);
        assertTrue(bad.getOptions().isEmpty());
        assertFalse(bad.getOptionsJson().isEmpty());
    }
}
