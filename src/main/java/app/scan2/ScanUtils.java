/*
 * Hashes files into uppercase hexadecimal strings and reads text from the app's assets, with a
 * built-in JSON table of threat families as a fallback. computeHash does the digesting and returns
 * null for an unknown algorithm or a file that cannot be opened, while read errors surface as a
 * RuntimeException. hashFile fixes the algorithm to MD5 and turns that exception into an empty
 * string. readAssetText streams an asset line by line and returns threatFamilyJson instead when
 * opening or reading it throws an IOException. The class keeps no state, and all three methods are
 * static.
 */
package app.scan2;

import android.content.Context;
import android.content.res.AssetManager;

import util.ErrorLog;
import util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** File hashing and asset reading helpers used by the scanner. */
public class ScanUtils {

    //region hash of file
//-----------------------------------------------------------------------------
//  Hash code
//

    /**
     * Compute hash of file using a given hashing algorithm.
     * Returns null when the algorithm is unavailable or the file can't be opened.
     */
    public static String computeHash(File file, String hashingAlgorithm, int bufferSize) {
        // Init
        MessageDigest md;
        // The digest is created before the file is opened, so an unknown algorithm name returns
        // null without touching the file.
        try {
            md = MessageDigest.getInstance(hashingAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        // A missing file, a directory or an unreadable path makes the constructor throw
        // FileNotFoundException, which becomes a null result rather than an exception.
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e2) {
            return null;
        }

        // Calculate hash
        byte[] buffer = new byte[bufferSize];

        try {
            int read = 0;
            // read returns -1 at end of file, which ends the loop. Each chunk is fed with its
            // actual length, so a short last read hashes no stale buffer bytes; for example, a
            // 10-byte file with bufferSize 4 is fed as 4, 4, then 2 bytes. With bufferSize 0, read
            // returns 0 at once and the digest covers no data, and a negative size throws when the
            // buffer is allocated.
            while ((read = fis.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            // digest() finalises the hash and resets the MessageDigest, so it is called once,
            // after every chunk has been fed.
            byte[] digest = md.digest();
            // Signum 1 makes BigInteger read the digest bytes as an unsigned magnitude, so a first
            // byte of 0xFF gives a positive number rather than a negative value with a minus sign
            // in its hex.
            String hash = new BigInteger(1, digest).toString(16);
            // BigInteger drops leading zero bytes, so the hex is left-padded with spaces to two
            // characters per digest byte and the spaces become '0'. For example, an MD5 digest
            // starting 0x0A gives 31 hex digits, and padding restores "0A…". 32 characters is
            // exactly an MD5 digest; a longer digest is padded to its own length.
            return String.format("%" + (digest.length * 2) + "s", hash).replace(' ', '0').toUpperCase(Locale.US);
        } catch (IOException ex) {
            // Only read errors after the file was opened reach this point. They are rethrown
            // unchecked, so callers of computeHash see an exception rather than null, and hashFile
            // maps it to an empty string.
            throw new RuntimeException("Unable to process file for MD5", ex);
        } finally {
            // Runs after a normal return and after the rethrow alike, so the stream is closed once
            // the read loop ends. A close failure is swallowed so it cannot replace the returned
            // hash or the wrapped read error.
            try {
                fis.close();
            } catch (IOException e) {
                // closing failure is ignored
            }
        }
    }
    /**
     * Returns the uppercase hex MD5 of a file, null when the file can't be opened,
     * or an empty string when hashing fails.
     */
    public static String hashFile(File file, int bufferSize) {
        // The empty string stays only when computeHash throws; a null returned for an unopenable
        // file overwrites it.
        String md5String = "";
        try {
            // With MD5 the digest is 16 bytes, so the padding in computeHash makes every
            // successful result exactly 32 hex characters.
            md5String = computeHash(file, "MD5", bufferSize);
        } catch (Exception IgnoreException) {
            IgnoreException.getStackTrace();
        }
        return md5String;
    }
    // endregion

    /** Reads an asset as text; falls back to the built-in threat family JSON on I/O errors. */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder buf=new StringBuilder();
        AssetManager assets = context.getAssets();
        try {
            // Listing the root of the asset tree has its own try block, so a listing failure is
            // only reported through ErrorLog, and the requested asset is still read afterwards.
            for (String name : assets.list("")) {
            }
        } catch (Exception e) {
            ErrorLog.report(e, Strings.resolve("getJson listAsset exception: "), "TL");
        }
        // Declared outside the try and set to null first, so the finally block can tell whether
        // open succeeded before it closes anything.
        InputStream png = null;
        try {
            png = assets.open(fileName);
            // The asset bytes are decoded as UTF-8 by charset name, whatever the device's default
            // charset is.
            InputStreamReader isr = new InputStreamReader(png,"utf-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            String temp = "";
            // readLine drops line terminators, and the lines are appended with no separator. For
            // example, an asset with the lines {, "ver": 1 and } comes back as {"ver": 1}, and an
            // empty asset yields an empty string.
            while((temp = bufferedReader.readLine()) != null) {
                buf.append(temp);
            }
            // Closing the reader also closes the asset stream beneath it, and the finally block
            // then calls close on png as well.
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, whether from opening a missing asset or from a failed read,
            // discards the partly read text and returns the built-in table. Other exception types
            // are not caught here and propagate to the caller.
            return threatFamilyJson();
        } finally {
            if (png != null) {
                try {
                    png.close();
                } catch (IOException e) {
                    // closing failure is ignored
                }
            }
        }
        return buf.toString();
    }


    /** Built-in threat family descriptions. */
    public static String threatFamilyJson() {
        // The fallback is a JSON object with "ver" 1 and a "desc" map keyed by family codes
        // written as strings: "0" for benign, 800 to 805 for malware with score 8, 600 to 606 for
        // potentially unwanted apps with score 6, and "-1" for unknown with score 0. Each entry
        // holds a name, a desc and a cat, the last two in both "zh" and "en", plus an integer
        // score. The 800s come before the 600s, so entries should be looked up by key rather than
        // by position.
        String covertJson = "{\n" +
                "  \"ver\": 1,\n" +
                "  \"desc\": {\n" +
        "    \"0\": {\n" +
        "      \"name\": \"Android.Benign\",\n" +
        "      \"desc\": {\n" +
        "        \"zh\": \"良性\",\n" +
        "        \"en\": \"Benign app\"\n" +
        "      },\n" +
        "      \"cat\": {\n" +
        "        \"zh\": \"正常\",\n" +
        "        \"en\": \"Benign\"\n" +
        "      },\n" +
        "      \"score\": 0\n" +
        "    },\n" +
                "    \"800\": {\n" +
                "      \"name\": \"Android.Malware.General\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用可能包含恶意代码, 例如文件或系统损坏或开启后门\",\n" +
                "        \"en\": \"This app could cause multiple issues like files and system damages or creates backdoor\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"流氓行为\",\n" +
                "        \"en\": \"Rogue\"\n" +
                "      },\n" +
                "      \"score\": 8\n" +
                "    },\n" +
                "    \"801\": {\n" +
                "      \"name\": \"Android.Malware.Trojan\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用为木马, 控制者可能通过远程C2C服务器发送指令远程控制系统\",\n" +
                "        \"en\": \"This app could control your device through a C2C server\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"远程控制\",\n" +
                "        \"en\": \"Remote\"\n" +
                "      },\n" +
                "      \"score\": 8\n" +
                "    },\n" +
                "    \"802\": {\n" +
                "      \"name\": \"Android.Malware.Worm\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用为蠕虫, 可能会造成系统损害并尝试散播到其他装置\",\n" +
                "        \"en\": \"This app damages system and tries to replicate itself to other devices\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"恶意传播\",\n" +
                "        \"en\": \"Spread\"\n" +
                "      },\n" +
                "      \"score\": 8\n" +
                "    },\n" +
                "    \"803\": {\n" +
                "      \"name\": \"Android.Malware.Ransomware\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用为勒索软件，加密文件系统或锁屏阻止用户使用直到用户付款\",\n" +
                "        \"en\": \"This app encrypt the file system or block the user using the system until the ransom is paid\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"诱骗欺诈\",\n" +
                "        \"en\": \"Fraud\"\n" +
                "      },\n" +
                "      \"score\": 8\n" +
                "    },\n" +
                "    \"804\": {\n" +
                "      \"name\": \"Android.Malware.Backdoor\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用包含后门使用户系统被远程控制，执行系统命令\",\n" +
                "        \"en\": \"This app contains backdoor that let your device being controlled remotely\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"远程控制\",\n" +
                "        \"en\": \"Remote\"\n" +
                "      },\n" +
                "      \"score\": 8\n" +
                "    },\n" +
                "    \"805\": {\n" +
                "      \"name\": \"Android.Malware.Spyware\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用可能在后台窃取用户私密信息\",\n" +
                "        \"en\": \"This app may steal user personal information\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"隐私窃取\",\n" +
                "        \"en\": \"Privacy\"\n" +
                "      },\n" +
                "      \"score\": 8\n" +
                "    },\n" +
                "    \"600\": {\n" +
                "      \"name\": \"Android.PUA.General\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用可能包含收集用户信息, 扰人广告或引诱付费等行为\",\n" +
                "        \"en\": \"This app may contain various unwanted behaviors\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"流氓行为\",\n" +
                "        \"en\": \"Rogue\"\n" +
                "      },\n" +
                "      \"score\": 6\n" +
                "    },\n" +
                "    \"601\": {\n" +
                "      \"name\": \"Android.PUA.Riskware\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用提供的功能可能会对用户造成非预期的影响\",\n" +
                "        \"en\": \"The features of the app may have potential risks\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"流氓行为\",\n" +
                "        \"en\": \"Rogue\"\n" +
                "      },\n" +
                "      \"score\": 6\n" +
                "    },\n" +
                "    \"602\": {\n" +
                "      \"name\": \"Android.PUA.Tool\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用为root工具, 可能root系统并取得最高权限\",\n" +
                "        \"en\": \"This is app will root your system and get root permission\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"系统破坏\",\n" +
                "        \"en\": \"System\"\n" +
                "      },\n" +
                "      \"score\": 6\n" +
                "    },\n" +
                "    \"603\": {\n" +
                "      \"name\": \"Android.PUA.Spyware\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用可能在后台收集用户信息\",\n" +
                "        \"en\": \"This app may collect user information\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"隐私窃取\",\n" +
                "        \"en\": \"Privacy\"\n" +
                "      },\n" +
                "      \"score\": 6\n" +
                "    },\n" +
                "    \"604\": {\n" +
                "      \"name\": \"Android.PUA.Hacktool\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用为黑客工具, 黑客可能透过此应用发起攻击\",\n" +
                "        \"en\": \"This app is a hacktool that allows the hacker to attack your system\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"系统破坏\",\n" +
                "        \"en\": \"System\"\n" +
                "      },\n" +
                "      \"score\": 6\n" +
                "    },\n" +
                "    \"605\": {\n" +
                "      \"name\": \"Android.PUA.Payware\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"应用可能未经受权的情况下向用户收费\",\n" +
                "        \"en\": \"This app may charge user without consent\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"恶意扣费\",\n" +
                "        \"en\": \"Payment\"\n" +
                "      },\n" +
                "      \"score\": 6\n" +
                "    },\n" +
                "    \"606\": {\n" +
                "      \"name\": \"Android.PUA.Adware\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"该应用会在未经受权的情况下恶意推送大量广告而影响正常功能体验\",\n" +
                "        \"en\": \"This app shows irritating ad frequently\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"资费消耗\",\n" +
                "        \"en\": \"Expense\"\n" +
                "      },\n" +
                "      \"score\": 6\n" +
                "    },\n" +
                "    \"-1\": {\n" +
                "      \"name\": \"Unknown\",\n" +
                "      \"desc\": {\n" +
                "        \"zh\": \"暂无描述\",\n" +
                "        \"en\": \"No description for this family\"\n" +
                "      },\n" +
                "      \"cat\": {\n" +
                "        \"zh\": \"暂无描述\",\n" +
                "        \"en\": \"Unknown\"\n" +
                "      },\n" +
                "      \"score\": 0\n" +
                "    }\n" +
                "  }\n" +
                "}";
        // The text is built only from string literals, so it is a compile-time constant and every
        // call returns the same content.
        return covertJson;
    }
}
