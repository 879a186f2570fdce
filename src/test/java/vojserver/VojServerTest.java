/*
 * Checks the rules of the local VojServer over plain HTTP, with JSON bodies, a multipart board
 * form and a reverse-geocoding GET. The covered rules are duplicate ids and wrong passwords, edits
 * and comments refused to non-authors and on deleted posts, merging only adjacent journals,
 * unknown invite keys, plate lookups and nearest-place geocoding. All tests share one server
 * started once in up, so each uses its own ids.
 */
package vojserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** 대체 서버의 규칙: 쓰인 아이디, 틀린 비밀번호, 모르는 초대 키, 남의 글과 지운 글, 이어진 운행일지만 합치기, 차량번호 자료, 역지오코딩. */
public class VojServerTest {
    private static String url;

    @BeforeClass
    public static void up() throws IOException {
        url = VojServer.shared();
    }

    private static JsonObject post(String path, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The answer is read as UTF-8 and must be a JSON object.
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static JsonObject post(String path, String json) throws IOException {
        // The JSON overload turns single quotes into double quotes and declares UTF-8.
        return post(path, "application/json; charset=utf-8", json.replace('\'', '"'));
    }

    private static JsonObject register(String uid) throws IOException {
        return post("/api/registUser.php", "{'user':{'uid':'" + uid + "','password':'H1','snsName':'email','carNumber':'12가3456'}}");
    }

    private static JsonObject write(long seq, String uid) throws IOException {
        // One multipart part with boundary B; four parts are chained, and the closing boundary is
        // added in the call.
        String b = "--B\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        String form = String.format(b, "seq", seq) + String.format(b, "uid", uid) + String.format(b, "title", "남의 글 시험") + String.format(b, "contents", "내용");
        return post("/api/board/setBoard.php", "multipart/form-data; boundary=B", form + "--B--\r\n");
    }

    private static void refused(JsonObject r) {
        // A refusal is any nonzero resultCode that comes with a non-empty message.
        assertNotEquals(0, r.get("resultCode").getAsInt());
        assertFalse(r.get("resultMessage").getAsString().isEmpty());
    }

    @Test
    public void takenIdAndWrongPassword() throws IOException {
        // The registration answer is not checked; the later steps rely only on the id existing.
        register("rules@voj.test");
        JsonObject check = post("/api/uidDuplicationCheck.php", "{'uid':'rules@voj.test'}");
        // For this check, 1 means the id is taken, and the empty message shows this is not treated
        // as an error.
        assertEquals(1, check.get("resultCode").getAsInt());
        assertEquals("", check.get("resultMessage").getAsString());
        assertEquals(0, post("/api/uidDuplicationCheck.php", "{'uid':'free@voj.test'}").get("resultCode").getAsInt());
        refused(post("/api/login.php", "{'user':{'uid':'rules@voj.test','password':'H2'}}"));
        refused(post("/api/login.php", "{'user':{'uid':'nobody@voj.test','password':'H1'}}"));
        refused(post("/api/changePassword.php", "{'uid':'rules@voj.test','oldPassword':'H2','newPassword':'H3'}"));
        JsonObject login = post("/api/login.php", "{'user':{'uid':'rules@voj.test','password':'H1'}}");
        assertEquals(0, login.get("resultCode").getAsInt());
        // A successful login must not echo the password back.
        assertFalse(login.getAsJsonObject("user").has("password"));
    }

    @Test
    public void someoneElsesPostAndCommentAreRefused() throws IOException {
        register("author@voj.test");
        register("other@voj.test");
        // A seq of 0 creates a new post.
        assertEquals(0, write(0, "author@voj.test").get("resultCode").getAsInt());
        // Finds the new post by its unique title through the keyword search.
        long seq = post("/api/board/getBoards.php", "{'lastSeq':0,'keyword':'남의 글 시험'}").getAsJsonArray("boards").get(0).getAsJsonObject().get("seq").getAsLong();
        refused(write(seq, "other@voj.test"));
        refused(post("/api/board/removeBoard.php", "{'userUid':'other@voj.test','seq':" + seq + "}"));
        // The other user's comment is accepted; only deleting it as the author of the post is
        // refused.
        long comment = post("/api/board/setBoardComment.php", "{'userUid':'other@voj.test','boardSeq':" + seq + ",'contents':'댓글','parentSeq':0}").get("insertSeq").getAsLong();
        refused(post("/api/board/removeBoardComment.php", "{'userUid':'author@voj.test','seq':" + comment + "}"));
        assertEquals(0, post("/api/board/removeBoard.php", "{'userUid':'author@voj.test','seq':" + seq + "}").get("resultCode").getAsInt());
        // 지운 글은 목록에 enabled N 으로 남고, 읽기, 고치기, 댓글은 거절된다
        assertEquals("N", post("/api/board/getBoards.php", "{'lastSeq':0,'keyword':'남의 글 시험'}").getAsJsonArray("boards").get(0).getAsJsonObject().get("enabled").getAsString());
        // Reading, editing or commenting on a deleted post is refused.
        refused(post("/api/board/getBoard.php", "{'seq':" + seq + "}"));
        refused(write(seq, "author@voj.test"));
        refused(post("/api/board/setBoardComment.php", "{'userUid':'other@voj.test','boardSeq':" + seq + ",'contents':'댓글','parentSeq':0}"));
    }

    @Test
    public void mergeTakesOnlyAContiguousBlock() throws IOException {
        long car = register("merge@voj.test").getAsJsonArray("cars").get(0).getAsJsonObject().get("seq").getAsLong();
        long[] seqs = new long[3];
        for (int i = 0; i < 3; i++) {
            // Three trips an hour apart, each 10 km and 1000 in tolls, whose distances chain 0–10,
            // 10–20, 20–30.
            post("/api/setOperatingJournal.php", "{'seq':0,'user':{'uid':'merge@voj.test'},'carSeq':" + car + ",'startTime':" + (1714550400000L + i * 3600000L)
                    + ",'stopTime':" + (1714552200000L + i * 3600000L) + ",'startDistance':" + i * 10 + ",'stopDistance':" + (i * 10 + 10) + ",'distance':10,'tollAmount':1000,'purpose':'a'}");
        }
        JsonArray month = post("/api/getOperatingJournals.php", "{'uid':'merge@voj.test','year':0}").getAsJsonArray("operatingJournals");
        // The list comes newest first, so element 2 − i is the i-th trip written.
        for (int i = 0; i < 3; i++) seqs[i] = month.get(2 - i).getAsJsonObject().get("seq").getAsLong();

        // Trips 0 and 2 are not adjacent because trip 1 lies between them, so the merge is
        // refused.
        refused(post("/api/mergeOperatingJournal.php", "{'mode':'MERGE','uid':'merge@voj.test','checkableSeqList':[" + seqs[0] + "," + seqs[2] + "]}"));
        // The same adjacent pair is refused for a user who does not own it.
        refused(post("/api/mergeOperatingJournal.php", "{'mode':'MERGE','uid':'other@voj.test','checkableSeqList':[" + seqs[1] + "," + seqs[2] + "]}"));
        // The pair is accepted even when listed newest first.
        JsonObject merged = post("/api/mergeOperatingJournal.php", "{'mode':'MERGE','uid':'merge@voj.test','checkableSeqList':[" + seqs[2] + "," + seqs[1] + "]}");
        assertEquals(30, merged.getAsJsonArray("cars").get(0).getAsJsonObject().get("totalDistance").getAsInt());
        JsonObject kept = post("/api/getOperatingJournal.php", "{'seq':" + seqs[1] + "}").getAsJsonObject("operatingJournal");
        // The kept journal is the earlier one (seqs[1]); it now ends at 30, sums 10 + 10 km and
        // 1000 + 1000 in tolls, and becomes the last row.
        assertEquals(30, kept.get("stopDistance").getAsInt());
        assertEquals(20, kept.get("distance").getAsInt());
        assertEquals(2000, kept.get("tollAmount").getAsInt());
        assertTrue(kept.get("lastRow").getAsBoolean());
        // The later journal no longer exists after the merge.
        refused(post("/api/getOperatingJournal.php", "{'seq':" + seqs[2] + "}"));
    }

    @Test
    public void unknownInviteKeyRegistersNoOne() throws IOException {
        refused(post("/api/registUser.php", "{'user':{'uid':'invited@voj.test','password':'H1'},'staff':{'companySeq':0},'ikey':'NO-SUCH-KEY'}"));
        // Failing to log in afterwards shows the refused registration created no account.
        refused(post("/api/login.php", "{'user':{'uid':'invited@voj.test','password':'H1'}}"));
    }

    @Test
    public void carNumberLookupAnswersFromThePlateFile() throws IOException {
        JsonObject known = post("/api/carNumberRequest.php", "{'car_no':'34나5678'}").getAsJsonObject("carInfo");
        // A return_code of 1 marks a plate found in the plate file; an unknown plate gets 0.
        assertEquals(1, known.get("return_code").getAsInt());
        assertEquals("K5(DL3)", known.get("SubModelName").getAsString());
        assertEquals(0, post("/api/carNumberRequest.php", "{'car_no':'00가0000'}").getAsJsonObject("carInfo").get("return_code").getAsInt());
    }

    /** 역지오코딩: 1km 안의 곳 가운데 가장 가까운 곳 (시청 838m, 서울역 600m), 1km 밖이면 (부산역 1.2km) ZERO_RESULTS */
    @Test
    public void geocodingTakesTheNearestPlaceWithinAKilometre() throws IOException {
        // The exact text, including line breaks and indentation, pins the XML layout the app's
        // parser reads.
        assertTrue(geocode("37.5595,126.9738").contains("<status>OK</status>\n <result>\n  <formatted_address>대한민국 서울특별시 용산구 한강대로 405</formatted_address>"));
        String far = geocode("35.1261,129.0414");
        assertTrue(far.contains("<status>ZERO_RESULTS</status>"));
        // A miss carries no result element at all, only the status.
        assertFalse(far.contains("<result>"));
    }

    private static String geocode(String latlng) throws IOException {
        // A plain GET to the geocoding path, read whole as UTF-8.
        try (InputStream in = new URL(url + "/maps/api/geocode/xml?latlng=" + latlng + "&sensor=true&language=KO").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
