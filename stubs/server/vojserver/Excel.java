package vojserver;

import com.google.gson.JsonObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import static vojserver.VojServer.format;
import static vojserver.VojServer.n;
import static vojserver.VojServer.s;

/** 운행일지 엑셀(.xls). form = 운행기록부 양식 (회사/차량/사용자 머리말과 합계), 아니면 목록. */
final class Excel {

    static byte[] build(JsonObject user, List<JsonObject> rows, boolean form) throws IOException {
        try (HSSFWorkbook wb = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sh = wb.createSheet("운행기록부");
            int r = 0;
            if (form) {
                row(sh, r++, "업무용승용차 운행기록부");
                row(sh, r++, "상호", s(user, "companyName"), "사업자등록번호", s(user, "corporateNumber"));
                row(sh, r++, "차종", s(user, "carModel"), "자동차등록번호", s(user, "carNumber"));
                r++;
            }
            row(sh, r++, "사용일자", "부서", "성명", "목적", "출발시각", "도착시각", "출발지", "도착지",
                    "주행 전 계기판 거리(km)", "주행 후 계기판 거리(km)", "주행거리(km)", "출퇴근용(km)", "일반업무용(km)", "유류비", "통행료", "기타", "비고");
            long total = 0, commute = 0, business = 0;
            for (JsonObject j : rows) {
                String purpose = s(j, "purpose").toUpperCase(), start = format(n(j, "startTime")), stop = format(n(j, "stopTime"));
                long d = n(j, "distance");
                total += d;
                commute += purpose.equals("E") ? d : 0;
                business += purpose.equals("A") ? d : 0;
                row(sh, r++, start.substring(0, 10), s(j, "department"), s(j, "name"), purpose.equals("A") ? "일반업무" : purpose.equals("E") ? "출퇴근" : purpose.equals("G") ? "기타" : "",
                        start.substring(11, 16), stop.substring(11, 16), s(j, "startAddress"), s(j, "stopAddress"), n(j, "startDistance"), n(j, "stopDistance"), d,
                        purpose.equals("E") ? d : 0, purpose.equals("A") ? d : 0, n(j, "oilAmount"), n(j, "tollAmount"), n(j, "gitaAmount"), s(j, "bigo"));
            }
            if (form) row(sh, r, "합계", "", "", "", "", "", "", "", "", "", total, commute, business);
            wb.write(out);
            return out.toByteArray();
        }
    }

    private static void row(Sheet sh, int r, Object... values) {
        Row row = sh.createRow(r);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Number) row.createCell(i).setCellValue(((Number) values[i]).doubleValue());
            else row.createCell(i).setCellValue(values[i] == null ? "" : values[i].toString());
        }
    }
}
