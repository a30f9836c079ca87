// Stand-in for the app's backend server: writes the bytes of a small SQLite database file with one
// table (no JDBC driver is on the class path). Used for the word-list database, which the app
// opens with SQLiteDatabase and reads with "select * from words".
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File format 4, UTF-8, 4096-byte pages: page 1 holds the schema, page 2 the table's rows in a
 * single leaf page, so all rows must fit in one page (the sample is a few words).
 */
final class SqliteFile {

    private static final int PAGE_SIZE = 4096;

    private SqliteFile() {
    }

    /** Values may be Long, String or null. Row ids are 1, 2, 3... in list order. */
    static byte[] build(String strTable, String[] arrColumns, List<Object[]> arrRows) {
        StringBuilder oSql = new StringBuilder("CREATE TABLE ").append(strTable).append('(');
        for (int i = 0; i < arrColumns.length; i++) {
            oSql.append(i == 0 ? "" : ", ").append(arrColumns[i]);
        }
        oSql.append(')');

        List<byte[]> arrSchemaCells = new ArrayList<byte[]>();
        arrSchemaCells.add(cell(1, record(new Object[]{"table", strTable, strTable, 2L, oSql.toString()})));
        List<byte[]> arrRowCells = new ArrayList<byte[]>();
        for (int i = 0; i < arrRows.size(); i++) {
            arrRowCells.add(cell(i + 1, record(arrRows.get(i))));
        }

        byte[] arrFile = new byte[PAGE_SIZE * 2];
        writeHeader(arrFile);
        leafPage(arrFile, 0, 100, arrSchemaCells);
        leafPage(arrFile, PAGE_SIZE, 0, arrRowCells);
        return arrFile;
    }

    private static void writeHeader(byte[] arrFile) {
        byte[] arrMagic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(arrMagic, 0, arrFile, 0, 16);
        put(arrFile, 16, PAGE_SIZE, 2);
        arrFile[18] = 1;    // legacy write version
        arrFile[19] = 1;    // legacy read version
        arrFile[20] = 0;    // reserved bytes per page
        arrFile[21] = 64;   // max embedded payload fraction
        arrFile[22] = 32;   // min embedded payload fraction
        arrFile[23] = 32;   // leaf payload fraction
        put(arrFile, 24, 1, 4);     // file change counter
        put(arrFile, 28, 2, 4);     // size in pages
        put(arrFile, 40, 1, 4);     // schema cookie
        put(arrFile, 44, 4, 4);     // schema format
        put(arrFile, 56, 1, 4);     // text encoding UTF-8
        put(arrFile, 92, 1, 4);     // version-valid-for = change counter
        put(arrFile, 96, 3040001, 4);
    }

    /** A table b-tree leaf page whose header starts at iHeader (100 on page 1). */
    private static void leafPage(byte[] arrFile, int iPageStart, int iHeader, List<byte[]> arrCells) {
        int iContent = PAGE_SIZE;
        int iPointer = iPageStart + iHeader + 8;
        for (byte[] arrCell : arrCells) {
            iContent -= arrCell.length;
            if (iContent < iHeader + 8 + 2 * arrCells.size()) {
                throw new IllegalArgumentException("rows do not fit in one SQLite page");
            }
            System.arraycopy(arrCell, 0, arrFile, iPageStart + iContent, arrCell.length);
            put(arrFile, iPointer, iContent, 2);
            iPointer += 2;
        }
        int iBase = iPageStart + iHeader;
        arrFile[iBase] = 0x0D;
        put(arrFile, iBase + 3, arrCells.size(), 2);
        put(arrFile, iBase + 5, iContent, 2);
    }

    private static byte[] cell(long lRowId, byte[] arrPayload) {
        if (arrPayload.length > PAGE_SIZE - 35) {
            throw new IllegalArgumentException("row too large for this writer");
        }
        ByteArrayOutputStream oOut = new ByteArrayOutputStream();
        byte[] arrLength = varint(arrPayload.length);
        oOut.write(arrLength, 0, arrLength.length);
        byte[] arrRowId = varint(lRowId);
        oOut.write(arrRowId, 0, arrRowId.length);
        oOut.write(arrPayload, 0, arrPayload.length);
        return oOut.toByteArray();
    }

    private static byte[] record(Object[] arrValues) {
        ByteArrayOutputStream oTypes = new ByteArrayOutputStream();
        ByteArrayOutputStream oBody = new ByteArrayOutputStream();
        for (Object oValue : arrValues) {
            long lType;
            byte[] arrBytes;
            if (oValue == null) {
                lType = 0;
                arrBytes = new byte[0];
            } else if (oValue instanceof String) {
                arrBytes = ((String) oValue).getBytes(StandardCharsets.UTF_8);
                lType = 13 + 2L * arrBytes.length;
            } else {
                long lValue = ((Number) oValue).longValue();
                int iSize = lValue >= -128 && lValue <= 127 ? 1
                        : lValue >= -32768 && lValue <= 32767 ? 2
                        : lValue >= -8388608 && lValue <= 8388607 ? 3
                        : lValue >= Integer.MIN_VALUE && lValue <= Integer.MAX_VALUE ? 4 : 8;
                lType = iSize == 8 ? 6 : iSize;
                arrBytes = new byte[iSize];
                for (int i = 0; i < iSize; i++) {
                    arrBytes[iSize - 1 - i] = (byte) (lValue >> (8 * i));
                }
            }
            byte[] arrType = varint(lType);
            oTypes.write(arrType, 0, arrType.length);
            oBody.write(arrBytes, 0, arrBytes.length);
        }
        // the header size counts its own varint
        int iHeaderSize = oTypes.size() + 1;
        if (varint(iHeaderSize).length > 1) {
            iHeaderSize = oTypes.size() + 2;
        }
        ByteArrayOutputStream oOut = new ByteArrayOutputStream();
        byte[] arrHeaderSize = varint(iHeaderSize);
        oOut.write(arrHeaderSize, 0, arrHeaderSize.length);
        byte[] arrTypes = oTypes.toByteArray();
        oOut.write(arrTypes, 0, arrTypes.length);
        byte[] arrBody = oBody.toByteArray();
        oOut.write(arrBody, 0, arrBody.length);
        return oOut.toByteArray();
    }

    /** SQLite's big-endian varint, 7 bits a byte (values below 2^56 only). */
    private static byte[] varint(long lValue) {
        byte[] arrGroups = new byte[8];
        int n = 0;
        do {
            arrGroups[n++] = (byte) (lValue & 0x7F);
            lValue >>>= 7;
        } while (lValue != 0);
        byte[] arrOut = new byte[n];
        for (int i = 0; i < n; i++) {
            arrOut[i] = (byte) (arrGroups[n - 1 - i] | (i < n - 1 ? 0x80 : 0));
        }
        return arrOut;
    }

    private static void put(byte[] arrTarget, int iOffset, long lValue, int iBytes) {
        for (int i = 0; i < iBytes; i++) {
            arrTarget[iOffset + iBytes - 1 - i] = (byte) (lValue >> (8 * i));
        }
    }
}
