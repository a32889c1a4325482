// Stand-in for the form platform's message channels.
package kd.bos.message.api;

public enum MessageChannels {

    SYSNOTICE("sysnotice", "系统公告"),
    MC("mc", "消息中心");

    private final String number;
    private final String name;

    MessageChannels(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
