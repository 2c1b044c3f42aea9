/*
 * Stand-in for zBarLibary's QrConfig (JitPack only): the scan screen's texts, switches and numbers, set
 * through its Builder and closed with build(). The switches and numbers keep the one-letter setters its caller
 * uses.
 */
package cn.bertsir.zbar;

public class QrConfig {

    public String desText;
    public String titleText;
    public final boolean[] switches = new boolean[8];
    public final int[] numbers = new int[7];

    public static class Builder {
        private final QrConfig config = new QrConfig();

        public Builder setDesText(String desText) {
            config.desText = desText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            config.titleText = titleText;
            return this;
        }

        public Builder a(boolean on) { return set(0, on); }
        public Builder b(boolean on) { return set(1, on); }
        public Builder c(boolean on) { return set(2, on); }
        public Builder d(boolean on) { return set(3, on); }
        public Builder e(boolean on) { return set(4, on); }
        public Builder f(boolean on) { return set(5, on); }
        public Builder g(boolean on) { return set(6, on); }
        public Builder h(boolean on) { return set(7, on); }

        public Builder a(int value) { return set(0, value); }
        public Builder b(int value) { return set(1, value); }
        public Builder c(int value) { return set(2, value); }
        public Builder d(int value) { return set(3, value); }
        public Builder e(int value) { return set(4, value); }
        public Builder f(int value) { return set(5, value); }
        public Builder g(int value) { return set(6, value); }

        private Builder set(int index, boolean on) {
            config.switches[index] = on;
            return this;
        }

        private Builder set(int index, int value) {
            config.numbers[index] = value;
            return this;
        }

        public QrConfig build() {
            return config;
        }
    }
}
