/*
 * Pins down the quoting rules of CsvWriter and CsvReader: rows written by the writer come back
 * unchanged from the reader, and a hand-written file with CRLF line ends and blank lines reads as
 * expected. read decodes a string as UTF-8 bytes and returns every row at once.
 */
package com.obdavan.android.password.importexport.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class CsvQuotingTest {

    private static String[][] read(String csv) throws Exception {
        return new CsvReader(new ByteArrayInputStream(csv.getBytes("UTF-8"))).readAll();
    }

    @Test
    public void fieldsWithCommasQuotesAndNewlinesSurviveBothWays() throws Exception {
        String[][] rows = {
                {"", "a,b", "say \"hi\"", "line 1\nline 2", "cr\r\nlf", "plain"},
                {"\"", ",", "\n", "", "last"},
        };
        StringWriter out = new StringWriter();
        CsvWriter writer = new CsvWriter(out);
        for (String[] row : rows) {
            writer.writeNext(row);
        }
        // Fields with a comma, quote or line break are quoted and inner quotes doubled. An empty
        // field is quoted only in first place, elsewhere it is left bare, and every row ends with
        // "\n" even when a field holds "\r\n".
        assertEquals("\"\",\"a,b\",\"say \"\"hi\"\"\",\"line 1\nline 2\",\"cr\r\nlf\",plain\n"
                + "\"\"\"\",\",\",\"\n\",,last\n", out.toString());
        // Both empty fields, the quoted one and the bare one, read back as empty strings.
        assertArrayEquals(rows, read(out.toString()));

        // written by hand: CRLF line ends, blank lines, an empty last field, an escaped quote
        assertArrayEquals(new String[][] {{"a", "b \"c\"", ""}, {"x\r\ny", "z"}},
                read("a,\"b \"\"c\"\"\",\r\n\r\n\"x\r\ny\",z\r\n"));
    }
}
