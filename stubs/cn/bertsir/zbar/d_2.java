/*
 * Stand-in for zBarLibary's QrConfig (JitPack only) under the obfuscated names its caller uses: the scan
 * screen's texts, switches and numbers, set through the builder a_2 and closed with a().
 */
package cn.bertsir.zbar;

public class d_2 {

    public String desText;
    public String titleText;
    public final boolean[] switches = new boolean[8];
    public final int[] numbers = new int[7];

    public static class a_2 {
        private final d_2 config = new d_2();

        public a_2 a(String desText) {
            config.desText = desText;
            return this;
        }

        public a_2 b(String titleText) {
            config.titleText = titleText;
            return this;
        }

        public a_2 a(boolean on) { return set(0, on); }
        public a_2 b(boolean on) { return set(1, on); }
        public a_2 c(boolean on) { return set(2, on); }
        public a_2 d(boolean on) { return set(3, on); }
        public a_2 e(boolean on) { return set(4, on); }
        public a_2 f(boolean on) { return set(5, on); }
        public a_2 g(boolean on) { return set(6, on); }
        public a_2 h(boolean on) { return set(7, on); }

        public a_2 a(int value) { return set(0, value); }
        public a_2 b(int value) { return set(1, value); }
        public a_2 c(int value) { return set(2, value); }
        public a_2 d(int value) { return set(3, value); }
        public a_2 e(int value) { return set(4, value); }
        public a_2 f(int value) { return set(5, value); }
        public a_2 g(int value) { return set(6, value); }

        private a_2 set(int index, boolean on) {
            config.switches[index] = on;
            return this;
        }

        private a_2 set(int index, int value) {
            config.numbers[index] = value;
            return this;
        }

        public d_2 a() {
            return config;
        }
    }
}
