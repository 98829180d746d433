/*
 * Encrypts and decrypts short text with single DES in ECB mode without cipher padding, and builds
 * a key string from a dotted version. Each public static method creates a private instance and
 * runs the data through its helpers. Key bytes are cut or zero-filled to eight, and plaintext is
 * zero-filled to a multiple of eight. Both are turned into hex and back into a Triplet before the
 * Cipher runs. Ciphertext travels as uppercase hex, decryption cuts the result at the first zero
 * byte, and every public method returns an empty string when anything inside it throws.
 */
package com.server.kingpoint;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class KeySetUtil {
    // 算法
    final private String ALGORITHM = "DES/ECB/NoPadding";
    // 方式
    final private String KFNAME = "DES";
    // 秘钥数组
    final private Triplet[] tripletGroup = new Triplet[]{new Triplet("3939393939393939", "3132333435363738")};

    /**
     * Private, so instances are only made inside the static entry points; an instance keeps no
     * changing state, so each call stands alone.
     */
    private KeySetUtil() {
    }

    /**
     * Holds the key and cipher input decoded from hex. The key must give at least eight bytes for
     * DESKeySpec, and the input must be a whole number of eight-byte blocks because the cipher
     * adds no padding.
     */
    private class Triplet {
        final private byte[] key;
        final private byte[] plaintext;

        // 初始化key 与plaintext
        private Triplet(String key, String plaintext) {
            this.key = fromHex(key);
            this.plaintext = fromHex(plaintext);
        }
    }

    // 转换成pinBlock格式
    private String toPinBlock(String str) throws Exception{
        StringBuffer buffer = new StringBuffer();
        int strLen = str.length();
        if(strLen > 16){
            throw new Exception("");
        }
        if (strLen < 10) {
            buffer.append("0").append(Integer.toString(strLen)).append(str);
        }else{
            buffer.append(Integer.toString(strLen)).append(str);
        }

        int strLength = buffer.toString().length();
        for(int m=strLength;m<16;m++){
            buffer.append("F");
        }
        
        return buffer.toString();
    }

    // 16进制字符串转换成字符
    private String toHex(String txt) {
        StringBuffer buffer = new StringBuffer(txt.length() / 2);
        for (int i = 0; i < txt.length(); i += 2) {
            buffer.append((char) Integer.parseInt(txt.substring(i, i + 2), 16));
        }
        return buffer.toString();
    }

    // 将字节数组转换为16进制字符串
    private String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer(buffer.length * 2);
        String sTemp;
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff"; single digits get a leading zero so every byte takes exactly two
            // characters.
            sTemp = Integer.toHexString(0xFF & buffer[i]);
            sb.append((sTemp.length() == 1) ? "0" + sTemp : sTemp);
        }
        return sb.toString();
    }

    // 将16进制字符串转换成字节数组
    private byte[] fromHex(String hex) {
        // An odd-length string drops its last character, and a non-hex pair throws
        // NumberFormatException.
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0,j=0; i < binary.length; i++,j+=2) {
            binary[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
        }
        return binary;
    }

    //按位异或 返回异或之后的字节数组
    private byte[] Xor(byte[] b1,byte[] b2){
        byte[] b3 = new byte[b1.length];
        if(b1.length != b2.length){
            return b3;
        }else{
            for (int i = 0; i < b1.length; i++) {
                b3[i] = (byte) (b1[i] ^ b2[i]);
            }
        }
        return b3;
    }



    // 加密 返回处理后的字节数组
    private byte[] DesGenerate_ENCRYPT(String key, String plaintext) throws Exception {
        Triplet triplet = new Triplet(key, plaintext);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KFNAME);
        // 初始化为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(triplet.key)));
        return cipher.doFinal(triplet.plaintext);
    }
    // 加密 返回处理后的String
    private String DesStringGenerate_ENCRYPT(String key,String plaintext) throws Exception{
        Triplet triplet = new Triplet(key, plaintext);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KFNAME);
        //初始化为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(triplet.key)));
        // Throws IllegalBlockSizeException if the input is not a multiple of eight bytes; encrypt
        // avoids this through ByteDataFormat.
        byte[] encryptBytes = cipher.doFinal(triplet.plaintext);
        return toHex(encryptBytes).toUpperCase();
    }

    // 根据版本号生成key数据
    private String getData(String version){
        // For "1.2.3" there are three parts, so the dots are removed to give "123", count is 5 and
        // st is 8. Appending ch[8..12] then gives "12389abc".
        StringBuffer buffer = new StringBuffer(version.replace(".",""));
        char[] ch = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

        int count = version.split("\\.").length +2;
        int st = version.split("\\.").length +5;

        // 从字符表中依次追加count个字符
        for(int n=0;n<count;n++){
            // The highest index read is 2*parts+6, which must stay below the table length of 72.
            // An empty version counts as one part and yields "678".
            buffer.append(ch[st + n]);
        }

        return buffer.toString();
    }

    // 解密 返回处理后的字节数组
    private byte[] DesGenerate_DECRYPT(String key, String plaintext) throws Exception {
        Triplet triplet = new Triplet(key, plaintext);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KFNAME);
        // 初始化为解密模式
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(triplet.key)));
        return cipher.doFinal(triplet.plaintext);
    }
    // 解密 返回处理后的String
    private String DesStringGenerate__DECRYPT(String key,String plaintext) throws Exception{
        Triplet triplet = new Triplet(key, plaintext);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KFNAME);
        //初始化为解密模式
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(triplet.key)));
        // The caller's cryptograph must be hex whose length is a multiple of 16, or decryption
        // throws and decrypt returns "".
        byte[] encryptBytes = cipher.doFinal(triplet.plaintext);
        return toHex(encryptBytes).toUpperCase();
    }

    //  数组拷贝
    private void arraycopy(byte[] rootByte,int rootpos,byte[] newByte,int newpos,int length){
        if(newByte == null||rootByte == null){
            return;
        }

        // Copying through a temporary array keeps the result correct even when source and target
        // are the same array with overlapping ranges; an out-of-range position throws
        // ArrayIndexOutOfBoundsException.
        byte[] data = new byte[length];
        for (int n=0;n<length;n++){
            data[n] = rootByte[rootpos+n];
        }

        for (int m=0;m<length;m++){
            newByte[newpos+m] = data[m];
        }

    }

    // 字节数组补位操作
    private byte[] ByteDataFormat(byte[] data){
        // A full eight zero bytes are always added when the length is already a multiple of eight.
        // For example, 5 bytes become 8, and 8 bytes become 16. This guarantees at least one
        // trailing zero byte, which decrypt relies on to find the end of the text.
        int paddinglen = 8 - (data.length%8);
        int datalen = data.length + paddinglen;

        byte[] datas = new byte[datalen];
        // 将数组拷贝到新的数组中
        arraycopy(data,0,datas,0,data.length);
        for(int m=data.length;m<datas.length;m++){  // 补位
            datas[m] = 0;
        }
        return datas;
    }

    // 字节数组取值
    private byte[] getKey(byte[] data){
        // 判断数组长度是否大于8 小于则补位
        int length = data.length;
        byte[] newdata = new byte[8];
        byte[] b = new byte[8];
        // Only the first eight bytes matter, so longer keys sharing that prefix act the same.
        // "abc" becomes 61 62 63 followed by five zero bytes.
        if(length >= 8){
            arraycopy(data,0,b,0,8);
            return b;
        }else{
             newdata = ByteDataFormat(data);
             arraycopy(newdata,0,b,0,8);
             return b;

        }
    }

    // 加密
    public static String encrypt(String key,String plaintext){
        String mk = "";
        try {
            KeySetUtil keySetUtil = new KeySetUtil();
            if(plaintext == null || plaintext.equals("")){
                mk = "";
            }else{
                // The key is encoded with the platform default charset while the plaintext uses
                // UTF-8, so non-ASCII keys can give different bytes on different machines.
                byte[] kb = keySetUtil.getKey(key.getBytes());
                byte[] zb = keySetUtil.ByteDataFormat(plaintext.getBytes("UTF-8"));


                mk = keySetUtil.DesStringGenerate_ENCRYPT(keySetUtil.toHex(kb),keySetUtil.toHex(zb));  // 加密后的密文
            }
        }catch (Exception e){

        }
        return mk;
    }

    // 根据版本号生成key
    public static String getKey(String version){
        String key = "";
        try {
            KeySetUtil keySetUtil = new KeySetUtil();
            StringBuffer buffer = new StringBuffer();
            buffer.append(keySetUtil.getData(version));
            key = buffer.toString();
        }catch (Exception E){

        }
        return key;
    }
    // 解密
    public static String decrypt(String key,String cryptograph){
        String z = "";
        try {
            KeySetUtil keySetUtil = new KeySetUtil();
            if(cryptograph == null || cryptograph.equals("")){
                z = "";
            }else{
                String data = keySetUtil.DesStringGenerate__DECRYPT(keySetUtil.toHex(keySetUtil.getKey(key.getBytes())),cryptograph);
                // Only matches at an even offset are real zero bytes. In "A005" the "00" at index
                // 1 spans two bytes, so the loop moves past it.
                int zI = data.indexOf("00");
                while(zI != -1 && zI % 2 == 1){
                    zI = data.indexOf("00", zI + 1);
                }
                if(zI == -1){
                    String temp = data;
                    z = new String(keySetUtil.fromHex(temp), "UTF-8");
                }else {
                    if(zI % 2 == 1){
                        String temp = data.substring(0,zI+1);
                        z = new String(keySetUtil.fromHex(temp), "UTF-8");
                    }else{
                        // Everything before the first zero byte is decoded. "41420000…" gives
                        // "AB", and plaintext that itself held a zero byte comes back cut at that
                        // point.
                        String temp = data.substring(0,zI);
                        z = new String(keySetUtil.fromHex(temp), "UTF-8");
                    }

                }
            }
        }catch (Exception E){

        }
        return z;
    }



    public static void main(String[] args) throws Exception{
        // Only prints a fixed line; it touches none of the cipher code.
        System.out.println("ok");
    }
}
