/*
 * Stand-in for zBarLibary's cn.bertsir.zbar.Qr.ScanResult (JitPack only): the text of one scan.
 */
package cn.bertsir.zbar.Qr;

public class ScanResult {

    private final String content;

    public ScanResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
