/*
 * Decodes raw device packets into JSON objects by following a product definition that Gson loads
 * from JSON. Every lookup reads only the attribute list of the first entity, and the order of that
 * list decides flag order and, in dynamic packets, where each field sits. parseInternal reads
 * fixed-layout packets, where each attribute sits at its defined byte and bit offset and write
 * packets begin with a flag bitmap over writable attributes. parseDynamic reads packets whose
 * bitmap covers every attribute and whose present values are packed by type. The only mutable
 * state is bitOffsets, a per-instance cache filled by offsetOfBit.
 */
package com.gizwits.datapoint;

import com.alibaba.fastjson.JSONObject;
import com.gizwits.datapoint.interfaces.AbstractParser;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

public class Datapoint extends AbstractParser {

    @SerializedName("name")
    private String name;
    @SerializedName("product_key")
    private String productKey;
    @SerializedName("protocolType")
    private String protocolType;
    @SerializedName("packetVersion")
    private String packetVersion;

    @SerializedName("entities")
    private List<Entity> entities;

    /**
     * Per-instance cache of offsetOfBit results keyed by attribute name; entries are added but
     * never removed.
     */
    private Map<String, Offset> bitOffsets = new HashMap<>();

    /**
     * One static Gson instance serves both load methods.
     */
    private static Gson mapper = new Gson();

    /**
     * Every other method reads entities.get(0), so a loaded definition must contain at least one
     * entity.
     */
    public static Datapoint load(Reader reader) {
        return mapper.fromJson(reader, Datapoint.class);
    }

    public static Datapoint load(String jsonDefinition) {
        return mapper.fromJson(jsonDefinition, Datapoint.class);
    }

    /**
     * Instances come only from load, where Gson builds them through this no-argument constructor.
     */
    private Datapoint() {
    }

    public String getName() {
        return name;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public String getPacketVersion() {
        return packetVersion;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * Total numbers of supported datapoint by this product.
     *
     * @param access, datapoint access.
     * @return
     */
    public int numOf(DataAccess access) {
        // Counts attributes of the first entity with the given access; for example three
        // status_writable attributes give numOf(Write) == 3, which parseInternal uses as its
        // number of write flags.
        int num = 0;
        for (Attr attr : entities.get(0).getAttrs()) {
            if (attr.getDataAccess() == access) {
                ++num;
            }
        }
        return num;
    }

    /**
     * All numbers of supported datapoint by this product.
     *
     * @return
     */
    public int numofAll() {
        return entities.get(0).getAttrs().size();
    }

    /**
     * Extract bytes of flags.
     *
     * @param dynamic true: entire datapoint. false: only containing write data access.
     */
    public int bytesOfFlags(boolean dynamic) {
        // Rounds the attribute count up to whole flag bytes: 10 attributes need ceil(10 / 8) = 2
        // bytes, 8 need exactly 1 and 0 need 0. Dynamic packets flag every attribute, other writes
        // only the writable ones.
        if (dynamic)
            return Double.valueOf(Math.ceil(numofAll() / 8.0)).intValue();
        return Double.valueOf(Math.ceil(numOf(DataAccess.Write) / 8.0)).intValue();
    }

    public List<Attr> findDataAccessAttr(DataAccess access)
    {
        ArrayList<Attr> attrs = new ArrayList<>();
        for (Attr attr : entities.get(0).getAttrs()) {
            if (attr.getDataAccess() == access) {
                attrs.add(attr);
            }
        }
        return attrs;
    }

    /**
     * Extract bytes for data access.
     */
    public int bytesOf(DataAccess dataAccess) {
        // First and last are taken in list order, not by smallest or largest offset; with the
        // first match at byte 0 and the last a 2-byte field at byte 3 the result is 5 - 0 = 5, and
        // no match gives 0.
        Position first = null;
        Position last = null;
        for (Attr attr : entities.get(0).getAttrs()) {
            if (attr.getDataAccess() == dataAccess) {
                if (first == null) {
                    first = attr.getPosition();
                }
                last = attr.getPosition();
            }
        }

        if (first == null)
            return 0;

        return last.getByteLength() - first.getByteOffset();
    }

    /**
     * Search the attribute by attributer's name.
     */
    public Attr findAttr(String name) {
        // Linear search by exact name; the first match wins on duplicate names and null is
        // returned when nothing matches.
        for (Attr item : entities.get(0).getAttrs()) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Find the bit offset for the given data attribute.
     */
    public Offset offsetOfBit(String attrName) {
        // A cached result is returned before any lookup, so the computation runs once per name.
        Offset offset = bitOffsets.get(attrName);
        if (offset != null)
            return offset;

        Attr attr = findAttr(attrName);
        // Only Bool and Enum have a bit position; other types return null and nothing is cached
        // for them.
        if (!attr.getDataType().isBit())
            return null;

        // Bit offsets count from the lowest bit of the last byte of the access group's bit bytes.
        // With a 2-byte group starting at byte 0, bit_offset 10 gives byte 0 + 2 - 1 - 1 = 0, bit
        // 2, and bit_offset 3 gives byte 1, bit 3.
        int bytesOfBits = getAllBytesOfBits(attr);
        int bitOffset = attr.getPosition().getBitOffset() % 8;
        int byteOffset = attr.getPosition().getByteOffset() + bytesOfBits -
                attr.getPosition().getBitOffset() / 8 - 1;

        offset = new Offset(byteOffset, bitOffset);
        bitOffsets.put(attrName, offset);
        return offset;
    }

    /**
     * Get the bytes of all bits in the attributer's datapoint.
     */
    private int getAllBytesOfBits(Attr attr) {
        // Sums the bit lengths of every Bool and Enum attribute sharing this attribute's access
        // and rounds up to whole bytes: lengths 1, 1 and 3 total 5 bits, giving 1 byte, while 9
        // bits would give 2.
        int lengthOfBits = 0;
        for (Attr item : entities.get(0).getAttrs()) {
            if (item.getDataAccess() == attr.getDataAccess() &&
                    item.getDataType().isBit()) {
                lengthOfBits += item.getPosition().getLen();
            }
        }

        return Double.valueOf(Math.ceil(lengthOfBits / 8.0)).intValue();
    }

    /**
     * Calculate the data value.
     * Formular: y = a + kx
     */
    private String calcY(UIntSpec spec, long x) {
        // Computes ratio * x + addition in float, then rounds half up to one decimal. Only when
        // ratio is exactly 1 is a trailing .0 dropped: x = 25 with ratio 1 gives "25", x = 25 with
        // ratio 0.5 gives "12.5" and x = 24 with ratio 0.5 gives "12.0".
        float ratio = spec.getRatio();
        float addition = spec.getAddition();
        float y = ratio * x + addition;
        BigDecimal bigDecimal = new BigDecimal(y).setScale(1, BigDecimal.ROUND_HALF_UP);//四舍五入,保留一位小数
        String s = bigDecimal.toString();
        if (ratio == 1.0 && s.endsWith(".0")) {
            return s.replace(".0", "");
        }
        return bigDecimal.toString();
    }

    /**
     * Extract bit value from bytes.
     */
    private int extractBitValue(Position pos, byte[] bitBytes, int bytesOfBits) {
        String hex = DatatypeConverter.printHexBinary(bitBytes);
        if (bytesOfBits > 1)
        {
            StringBuffer sb = new StringBuffer(hex.length());
            for (int i = 0; i < hex.length() / 2; i++) {
                sb.append(hex.substring(i * 2, i * 2 + 2));
            }
            hex = sb.toString();
        }
        // The bytes are read as one big-endian unsigned number, shifted right by the field's bit
        // offset and masked to len bits: bytes 0x01 0x2C (300) with bit offset 2 and len 3 give
        // 300 >> 2 = 75, and 75 & 7 = 3.
        BigInteger u = new BigInteger(hex, 16);
        int result = u.shiftRight(pos.getBitOffset()).intValue();
        return result & ((1 << pos.getLen()) - 1);
    }

    /**
     * Parse flags. 1: written new value, 0: remain.
     */
    private ArrayList<Boolean> writeFlags(byte[] bytes, int fieldCount) {
        // Flag i lives in bit i % 8 of the byte counted from the end, so flag 0 is the lowest bit
        // of the last byte. With bytes 0x01 0x80 and 10 flags, flags 7 and 8 are true and the rest
        // false.
        ArrayList<Boolean> result = new ArrayList<Boolean>(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            int byteIndex = bytes.length - i / 8 - 1;
            int bitIndex = i % 8;
            int b = bytes[byteIndex] & (1 << bitIndex);
            result.add(i, b != 0);
        }
        return result;
    }

    /**
     * Parse the bytes according with the datapoint.
     */
    @Override
    protected JSONObject parseInternal(byte[] bytes, int offset, boolean write) {

        // Attributes are visited in definition order and each is read at offset plus its own
        // byte_offset, so fields skipped by a flag still occupy their bytes in the packet.
        JSONObject json = new JSONObject();
        int writeIndex = 0;
        ArrayList<Boolean> flags = null;
        // A write packet starts with the flag bytes; offset moves past them so every byte_offset
        // is then measured from the data that follows.
        if (write) {
            int bytesOfFlags = bytesOfFlags(false);
            byte[] flagBytes = Arrays.copyOfRange(bytes, offset, offset + bytesOfFlags);
            flags = writeFlags(flagBytes, numOf(DataAccess.Write));
            offset += bytesOfFlags;
        }

        for (Attr item : entities.get(0).getAttrs()) {
            // Only writable attributes consume a flag, in list order, so writeIndex must advance
            // for exactly those; an unset flag skips the attribute without reading it.
            if (write) {
                if (item.getDataAccess() != DataAccess.Write)
                    continue;

                if (!flags.get(writeIndex++))
                    continue;
            }

            Position pos = item.getPosition();

            // Parsing stops at the first attribute that starts at or past the buffer end, so a
            // short packet yields only the keys before it.
            if (offset + pos.getByteOffset() >= bytes.length &&
                    offset + pos.getByteLength() >= bytes.length)
                break;

            switch (item.getDataType()) {
                case Bool:
                case Enum: {
                    // The whole bit group of this access class is copied from the field's
                    // byte_offset, and extractBitValue then picks the field out by its bit_offset
                    // within that group.
                    int bytesOfBits = getAllBytesOfBits(item);
                    int byteOffset = item.getPosition().getByteOffset();
                    byte[] bitBytes = Arrays.copyOfRange(bytes,
                            offset + byteOffset, offset + byteOffset + bytesOfBits);

                    int index = extractBitValue(pos, bitBytes,bytesOfBits);
                    // The extracted number indexes the enum's names; an out-of-range index puts
                    // null under the key, while Bool stores the raw number.
                    if (item.getDataType() == DataType.Enum) {
                        String sValue = null;
                        if (index < item.getEnums().size())
                            sValue = item.getEnums().get(index);
                        json.put(item.getName(), sValue);
                    } else {
                        json.put(item.getName(), index);
                    }

                }
                break;

                case UInt8: {
                    // Masking makes the byte unsigned, so byte -1 becomes 255 before scaling.
                    int byteValue = bytes[offset + pos.getByteOffset()] & 0xFF;
                    String scaledByte = calcY(item.getUintSpec(), byteValue);
                    json.put(item.getName(), scaledByte);
                }
                break;

                case UInt16: {
                    // ByteBuffer reads big-endian and the mask keeps the value unsigned: bytes
                    // 0xFF 0xFE give 65534.
                    int shortValue = ByteBuffer.wrap(Arrays.copyOfRange(bytes,
                            offset + pos.getByteOffset(), (offset + pos.getByteOffset() + pos.getLen()))).asShortBuffer().get() & 0xFFFF;
                    String scaledShort = calcY(item.getUintSpec(), shortValue);
                    json.put(item.getName(), scaledShort);
                }
                break;

                case UInt32: {
                    // The long mask gives 0..4294967295.
                    long intValue = ByteBuffer.wrap(Arrays.copyOfRange(bytes,
                            offset + pos.getByteOffset(), (offset + pos.getByteOffset() + pos.getLen()))).asIntBuffer().get() & 0xFFFFFFFFL;
                    String scaledInt = calcY(item.getUintSpec(), intValue);
                    json.put(item.getName(), scaledInt);
                }
                break;

                case Binary: {
                    // The bytes are stored as uppercase hex, so 0x0A 0xFF becomes "0AFF".
                    byte[] bs = Arrays.copyOfRange(bytes,
                            offset + pos.getByteOffset(), (offset + pos.getByteOffset() + pos.getLen()));
                    json.put(item.getName(), DatatypeConverter.printHexBinary(bs));
                }
                break;
            }


        }

        return json;
    }
    /***********************************Dynamic***********************************/

    /**
     * 获取有值的字段
     * @param flags
     * @return
     */
    private ArrayList<Attr> getDyncAttrs(ArrayList<Boolean> flags)
    {
        // Flag i belongs to the i-th attribute of the first entity, so the result keeps definition
        // order, which every position in parseDynamic depends on.
        ArrayList<Attr> attrs = new ArrayList<>();
        List<Attr> attrList = entities.get(0).getAttrs();
        for (int i = 0;i < flags.size();i++)
        {
            if (flags.get(i))
            {
                attrs.add(attrList.get(i));
            }
        }
        return attrs;
    }
    /**
     * 获取动态数据中指定类型的字段
     * @param dyncAttrs
     * @return
     */
    private ArrayList<Attr> getDyncAttrsOfDataType(ArrayList<Attr> dyncAttrs,DataType dataType)
    {
        // Present order is kept, so an attribute's index in the returned list is its slot number
        // within that type's group.
        ArrayList<Attr> attrs = new ArrayList<>();
        for (Attr dyncAttr : dyncAttrs) {
            if (dyncAttr.getDataType() == dataType)
            {
                attrs.add(dyncAttr);
            }
        }
        return attrs;
    }
    /**
     * 获取动态数据中所有bit类型字段的字节数
     * @param attrs
     * @return
     */
    private int getAllDyncBytesBits(ArrayList<Attr> attrs) {
        // Unlike getAllBytesOfBits, access is ignored and only present bit fields count: a present
        // Bool (1 bit) and Enum (3 bits) give 4 bits, so 1 byte.
        int lengthOfBits = 0;
        for (Attr item : attrs) {
            if (item.getDataType().isBit())
            {
                lengthOfBits += item.getPosition().getLen();
            }
        }

        return Double.valueOf(Math.ceil(lengthOfBits / 8.0)).intValue();
    }
    /**
     * 获取bit类型字段在bit数据中的位置
     * @param dyncAttrs
     * @param index
     * @return
     */
    private int getDyncByteOfbitPos(ArrayList<Attr> dyncAttrs,int index) {
        // A field's bit position is the sum of the lengths of the bit fields before it in dyncAttrs.
        int pos = 0;
        // Non-bit fields are skipped: for present fields Bool(1), UInt8, Enum(2), Bool(1), index 3
        // gives 1 + 2 = 3.
        for (int i = 0;i < index;i++)
        {
            if (dyncAttrs.get(i).getDataType().isBit())
                pos += dyncAttrs.get(i).getPosition().getLen();
        }
        return pos;
    }

    /**
     * Extract dynamic bit value from bytes.
     */
    private int extractDyncBitValue(byte[] bitBytes, int pos, int len) {
        String hex = DatatypeConverter.printHexBinary(bitBytes);
        if (pos >= 0) {
            StringBuffer sb = new StringBuffer(hex.length());
            for (int i = 0; i < hex.length() / 2; i++) {
                sb.append(hex.substring(i * 2, i * 2 + 2));
            }
            hex = sb.toString();
        }
        // Same shift and mask as extractBitValue with a computed position: bytes 0x00 0x0D (13)
        // with pos 2 and len 2 give 13 >> 2 = 3, masked to 3.
        BigInteger u = new BigInteger(hex, 16);
        int result = u.shiftRight(pos).intValue();
        return result & ((1 << len) - 1);
    }

    /**
     * 解析动态数据
     */
    @Override
    protected JSONObject parseDynamic(byte[] bytes, int offset) {

        // The dynamic layout is flag bytes for all attributes, then the bit group of present Bool
        // and Enum fields, then one byte per present UInt8, two per UInt16, four per UInt32, then
        // present binary fields back to back; byte_offset is not used for placement.
        JSONObject json = new JSONObject();
        int dyncIndex = 0;
        // Flags cover every attribute, not only writable ones: 10 attributes give 2 flag bytes.
        int bytesOfFlags = bytesOfFlags(true);
        byte[] flagBytes = Arrays.copyOfRange(bytes, offset, offset + bytesOfFlags);
        ArrayList<Boolean> flags = writeFlags(flagBytes, numofAll());
        offset += bytesOfFlags;
        ArrayList<Attr> dyncAttrs = getDyncAttrs(flags);
        int bytesOfBits = getAllDyncBytesBits(dyncAttrs);
        // Each type group has a fixed size: two UInt8, one UInt16 and one UInt32 put the UInt16 at
        // 2 and the UInt32 at 4 bytes past the bit group.
        ArrayList<Attr> int8Attr = getDyncAttrsOfDataType(dyncAttrs,DataType.UInt8);
        int int8ByteLength = int8Attr.size();
        ArrayList<Attr> int16Attr = getDyncAttrsOfDataType(dyncAttrs,DataType.UInt16);
        int int16ByteLength = int16Attr.size() * 2;
        ArrayList<Attr> int32Attr = getDyncAttrsOfDataType(dyncAttrs,DataType.UInt32);
        int int32ByteLength = int32Attr.size() * 4;
        // Running byte count of binary fields already read, needed because binary fields differ in
        // length.
        int binaryIndex = 0;

        for (Attr item : entities.get(0).getAttrs()) {

            // dyncIndex pairs each attribute with its flag in definition order; an absent
            // attribute takes no bytes.
            if (!flags.get(dyncIndex++))
                continue;

            Position pos = item.getPosition();

            switch (item.getDataType()) {
                case Bool:
                case Enum: {
                    // Every present bit field reads the same bit group, and its position is the
                    // total length of the present bit fields before it, so the first present one
                    // occupies the lowest bits of the last byte.
                    byte[] bitBytes = Arrays.copyOfRange(bytes,offset, offset + bytesOfBits);
                    int i = dyncAttrs.indexOf(item);
                    int index = extractDyncBitValue(bitBytes,getDyncByteOfbitPos(dyncAttrs,i), pos.getLen());
                    if (item.getDataType() == DataType.Enum) {
                        String sValue = null;
                        // Unlike parseInternal, an out-of-range enum index leaves the key out
                        // entirely.
                        if (index < item.getEnums().size()) {
                            sValue = item.getEnums().get(index);
                            json.put(item.getName(), sValue);
                        }
                    } else {
                        json.put(item.getName(), index);
                    }

                }
                break;

                case UInt8: {
                    int int8Index = int8Attr.indexOf(item);
                    // UInt8 slot k is byte k after the bit group: the second present UInt8 behind
                    // a 1-byte bit group is read at offset + 1 + 1.
                    int byteValue = bytes[offset  + bytesOfBits + int8Index] & 0xFF;
                    String scaledByte = calcY(item.getUintSpec(), byteValue);
                    json.put(item.getName(), scaledByte);
                }
                break;

                case UInt16: {
                    int int16Index = int16Attr.indexOf(item);
                    int shortValue = ByteBuffer.wrap(Arrays.copyOfRange(bytes,
                            (offset + bytesOfBits) + int8ByteLength + int16Index * 2,
                            (offset + bytesOfBits) + int8ByteLength + (int16Index + 1) * 2)).asShortBuffer().get() & 0xFFFF;
                    String scaledShort = calcY(item.getUintSpec(), shortValue);
                    json.put(item.getName(), scaledShort);
                }
                break;

                case UInt32: {
                    int int32Index = int32Attr.indexOf(item);
                    long intValue = ByteBuffer.wrap(Arrays.copyOfRange(bytes,
                            (offset + bytesOfBits) + int8ByteLength + int16ByteLength + int32Index * 4,
                            (offset + bytesOfBits) + int8ByteLength + int16ByteLength + (int32Index + 1) * 4)).asIntBuffer().get() & 0xFFFFFFFFL;
                    String scaledInt = calcY(item.getUintSpec(), intValue);
                    json.put(item.getName(), scaledInt);
                }
                break;

                case Binary: {
                    // Binary fields follow one another in definition order.
                    byte[] bs = Arrays.copyOfRange(bytes,
                            (offset + bytesOfBits) + int8ByteLength + int16ByteLength + int32ByteLength + binaryIndex,
                            (offset + bytesOfBits) + int8ByteLength + int16ByteLength + int32ByteLength + binaryIndex + pos.getLen());
                    // The running count advances past this field so the next binary field starts
                    // right after it.
                    binaryIndex += pos.getLen();
                    json.put(item.getName(), DatatypeConverter.printHexBinary(bs));
                }
                break;
            }

        }

        return json;
    }

    @Override
    public String toString() {
        // The bitOffsets cache is left out of the text.
        return "Datapoint{" +
                "name='" + name + '\'' +
                ", productKey='" + productKey + '\'' +
                ", protocolType='" + protocolType + '\'' +
                ", packetVersion='" + packetVersion + '\'' +
                ", entities=" + entities +
                '}';
    }
}
