package biz.teldelor.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte-level codec; each method writes its result to the given stream and reports how many bytes
 * it wrote.
 */
public interface Encoder {
    
    /**
     * Encode the raw data to some sort of output stream.
     * 
     * @param data The data to be encoded.
     * @param out The output stream to hold the encoded data.
     * @return The number of bytes produced.
     * @throws IOException
     */
    public int encode(byte[] data, int off, int len, OutputStream out)
    throws IOException;

    /**
     * Decode the encoded byte data writing it to the given output stream.
     * 
     * @param data     The array of byte data to decode.
     * @param out      The output stream used to return the decoded data.
     * @return the number of bytes produced.
     * @throws IOException
     */
    public int decode(byte[] data,int off, int len, OutputStream out)
    throws IOException;

    /**
     * Same as the byte-array decode but takes the encoded input as a String.
     */
    public int decode(String data, OutputStream out)
    throws IOException;
}
