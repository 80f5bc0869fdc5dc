package com.rennero.raymedi.common.util;

import java.io.FileInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* CustomBase32 implement base32 algorithm according to RFC3548 , it doesn't support padding.
*
*/
public final class CustomBase32 {
    private static Logger logger = Logger.getLogger("CustomBase32.class");
    /* Private constructor to avoid instantiation*/
    private CustomBase32(){}

    ///CLOVER:OFF

    private static final char[] alphabet={ 'A','B','C','D','E','F','G','H','I','J',
    'K','L','M','N','O','P','Q','R','S','T',
    'U','V','W','X','Y','Z','2','3','4','5',
    '6','7'
    };

    /**
     * Indexed by character code; -1 marks characters outside the alphabet. Codes 128 and above
     * fall outside the table.
     */
    private static final byte[] decodeTable=new byte[128];
    static {
    for(int i=0;i<128;i++)
    decodeTable[i]=(byte)-1;
    for(int i=0;i<32;i++)
    {
    decodeTable[alphabet[i]]=(byte)i;
    if( i<24 )
    decodeTable[Character.toLowerCase(alphabet[i])]=(byte)i;
    }
    }

    /**
    * 
    * @param buffer byte array to encode
    * @return Base32 encoded string 
    */
    public static String encode(byte buffer[]) {
    // One char per 5 bits, rounded up, no padding: 1 byte gives 2 chars, 3 give 5, 5 give 8, an
    // empty array gives "".
    char[] encoded=new char[(buffer.length<<3)/5+(buffer.length%5!=0?1:0)];
    int index=0;
    // digit is the bit offset in buffer[index] where the next 5-bit group starts, counted from the
    // top bit.
    int digit=0;
    for(int i=0;i<encoded.length;i++) {
    // From offset 4 on, fewer than 5 bits remain. At offset 5 the low 3 bits shift left by 2, and
    // the next byte's top 2 bits fill the rest, which stay zero past the last byte.
    if(digit>3) {
    //current digit spans this byte and the next one
    int top=buffer[index]&(0xFF>>digit);
    digit=(digit + 5) %8;
    top= top <<digit;
    if(index<buffer.length-1) {
    top=top|((buffer[index+1] & 0xFF)>>(8-digit));
    }
    encoded[i]=alphabet[top];
    index++;
    }else{
    //extract current digit
    int x= (buffer[index] >>(8-(digit+5))&0x1F);
    encoded[i]=alphabet[x];
    digit=(digit + 5) % 8;
    if(digit==0)
    index++;
    }
    }
    return new String(encoded);
    }

    /**
    * 
    * @param str Base32 encoded string
    * @return byte array after decoding Base32 encoded string
    * @throws Exception when encountered invalid character
    */
    public static byte[] decode(String str) throws Exception {
    char[] encoded=str.toCharArray();
    // Whole bytes only, so leftover bits are dropped: 2 chars give 1 byte, 8 chars give 5.
    byte[] buffer=new byte[encoded.length*5/8];
    int index=0;
    int digit=0;
    for(int i=0;i<encoded.length;i++) {
    //locate the bits value of this base32 encoded character
    byte lookup;
    // A character at code 128 or above indexes past the table and is reported as illegal.
    try {
    lookup=decodeTable[encoded[i]];
    }catch(ArrayIndexOutOfBoundsException e) {
    throw new Exception("Illegal character",e);
    }
    if(lookup==(byte)-1)
    throw new Exception("Illegal character");
    if(digit<=3) {
    //current digit contain only one groupe
    digit=(digit + 5) % 8;
    if(digit==0) {
    // The buffer starts zeroed, so bits are ORed in; an offset wrapping to 0 means the group
    // filled the low 5 bits.
    buffer[index++]|=lookup;
    }else{
    buffer[index]|=(lookup << (8-digit));
    }
    }else{
    //current digit is separated in two groupe . The first on side of the buffer, and the second
    //at the begining of the next buffer
    digit=(digit + 5) % 8;
    // Split group: the high part ends this byte and the low part starts the next. On the last byte
    // the low part is dropped.
    buffer[index++]|=(lookup >> digit);
    if(index<buffer.length)
    buffer[index]|=(lookup << (8-digit));
    }
    }
    return buffer;
    }

    private static boolean arraysEqual(byte[] obj1, byte[] obj2) {
        if(obj1.length != obj2.length) {
            logger.log(Level.INFO, "Length of array mismatch....");
            return false;
        }
        for(int i = 0; i < obj1.length; i++) {
            if(obj1[i] != obj2[i])
                return false;
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        if("encode".equalsIgnoreCase(args[0])) {
            String str = args[1];
            String encoded_str = CustomBase32.encode(str.getBytes());
            logger.log(Level.INFO, "encoded string=\"" + encoded_str + "\"");
        } else if("encodefile".equalsIgnoreCase(args[0])) {
            String filename = args[1];
            FileInputStream fin = new FileInputStream(filename);
            byte[] tmp_buffer = new byte[1024];
            // A single read of at most 1024 bytes, so only that leading part of the file is
            // round-tripped.
            int num = fin.read(tmp_buffer);

            byte[] input_buffer = new byte[num];
            System.arraycopy(tmp_buffer, 0, input_buffer, 0, num);
            String encoded_str = CustomBase32.encode(input_buffer);
            logger.log(Level.INFO, "encoded string=\"" + encoded_str + "\"");
            byte[] decoded_buffer = CustomBase32.decode(encoded_str);
            String decoded_str = new String(decoded_buffer);
            logger.log(Level.INFO, "decoded_str=" + decoded_str);
            if(!arraysEqual(input_buffer, decoded_buffer))
                logger.log(Level.INFO, "******* FAILURE *********");
            else
                logger.log(Level.INFO, "******* SUCCESS *********");
        } else if("decode".equalsIgnoreCase(args[0])) {
            String encoded_str = args[1];
            byte[] decoded_buffer = CustomBase32.decode(encoded_str);
            String decoded_str = new String(decoded_buffer);
            logger.log(Level.INFO, "decoded string=\"" + decoded_str + "\"");
        } else if("loopback".equalsIgnoreCase(args[0])) {
            String str = "A";
            String encoded_str = CustomBase32.encode(str.getBytes());
            try {
                CustomBase32.decode(encoded_str);
            } catch(Exception e) {
                logger.log(Level.INFO, "Exception", e);
            }
        } else {
            logger.log(Level.INFO, "Invalid arguments....");
        }
    }

    ///CLOVER:ON
}
