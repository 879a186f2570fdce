/*
 * Reads sample server answers into the app's result classes with a Gson set to the server's date
 * format, writes them out, reads them again, and checks the fields the app uses. This catches
 * fields that are lost or change type during serialization: dates, numeric seqs, booleans, lists,
 * a banner subtype and the journal's map points.
 */
package com.dalvera.voj.type;

import com.dalvera.voj.result.GetBannerResult;
import com.dalvera.voj.result.GetBoardResult;
import com.dalvera.voj.result.GetOperatingJournalResult;
import com.dalvera.voj.result.SetUserResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Server answers, read with the app's Gson, written back and read again, still give the app what
 * it reads.
 */
public class GsonRoundTripTest {
    /**
     * This pattern matches the createTime strings, so dates survive both reading and writing.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private <T> T roundTrip(String json, Class<T> c) {
        // Parses, serializes and parses again; Gson's fromJson reads leniently, so the
        // single-quoted samples are accepted.
        return gson.fromJson(gson.toJson(gson.fromJson(json, c)), c);
    }

    @Test
    public void userBoardAndJournalAnswersRoundTrip() throws Exception {
        SetUserResult user = roundTrip("{'resultCode':0,'resultMessage':'',"
                + "'user':{'uid':'a@b.c','carCC':'1998','autoCarApi':'Y','auth':'Admin'},"
                + "'staff':{'seq':7,'name':'홍길동'},'settings':[{'name':'updateVersion','value':'0'}],"
                + "'cars':[{'seq':3,'model':'Sonata','number':'12가3456','totalDistance':1250}]}",
                SetUserResult.class);
        assertEquals(0, user.getResultCode());
        assertEquals("1998", user.getUser().getCarCC());
        assertEquals("Admin", user.getUser().getAuth());
        assertEquals(7L, user.getStaff().getSeq());
        assertEquals("updateVersion", user.getSettings().get(0).getName());
        assertEquals(1250, user.getCars().get(0).getTotalDistance());

        GetBoardResult board = roundTrip("{'board':{'seq':9,'title':'제목','notice':'N','enabled':'Y',"
                + "'myGood':'Y','goodCount':2,'createTime':'2024-05-01 10:20:30','writeAuthAvailable':true},"
                + "'boardComments':[{'seq':4,'parentSeq':4,'contents':'댓글'}],"
                + "'boardImages':[{'fileUrl':'/a.gif','thumbUrl':'/a_t.jpg'}]}", GetBoardResult.class);
        assertEquals(9L, board.getBoard().getSeq());
        // Both sides are parsed in the default time zone, so the comparison does not depend on
        // where the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 10:20:30"),
                board.getBoard().getCreateTime());
        assertTrue(board.getBoard().isWriteAuthAvailable());
        BoardComment comment = board.getBoardComments().get(0);
        // The sample comment's parentSeq equals its own seq, 4 and 4, and both must survive as
        // equal numbers.
        assertEquals(comment.getSeq(), comment.getParentSeq());
        assertEquals("/a.gif", board.getBoardImages().get(0).getFileUrl());

        Board banner = roundTrip("{'listBanners':[{'imgUrl':'b.png','linkUrl':'http://x/','enabled':'Y'}]}",
                GetBannerResult.class).getListBanners().get(0);
        // The list is typed as Board, but its elements must come back as the BoardBanner subtype
        // with imgUrl intact.
        assertEquals("BoardBanner", banner.getClass().getSimpleName());
        assertEquals("b.png", ((BoardBanner) banner).getImgUrl());

        OperatingJournal journal = roundTrip("{'operatingJournal':{'seq':5,'startTime':'2024-05-01 08:00:00',"
                + "'mapPoints':[{'latitude':37.5,'longitude':127.0,'time':1714518000000}]}}",
                GetOperatingJournalResult.class).getOperatingJournal();
        // The map point time stays a long in milliseconds through the round trip.
        assertEquals(1714518000000L, journal.getMapPoints().get(0).getTime());
        assertEquals(37.5, journal.getMapPoints().get(0).getLatitude(), 0);
        // Throws NotSerializableException unless the journal and everything it holds can be
        // serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(journal);
    }
}
