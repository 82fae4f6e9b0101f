/*
 * Lists the push callback operations, each with a numeric code. Each name string equals its
 * constant's name, so PushAudioController can compare against name() and call valueOf on the
 * operation text. The codes do not follow declaration order: unbind (21) is declared after
 * destroy_loc (22) and bi_bin (23), so ordinal() and getValue() differ.
 */
package linktop.bw.controller;

public enum PushCb {
	
	normal_loc("normal_loc", 1),
	urgent_loc("urgent_loc", 2),
	auto_loc("auto_loc", 3),
	record_loc("record_loc", 4),
	record("record", 5),
	sos_record("sos_record", 6),
	bind("bind", 7),
	hello_record("hello_record", 8),
	cmd_report("cmd_report", 9),
	voice("voice", 10),
	sos_loc("sos_loc", 11),
	arrive("arrive", 12),
	low_bat("low_bat", 13),
	unk_zone_stay("unk_zone_stay", 14),
	unk_zone_move ("unk_zone_move", 15),
	leave("leave", 16),
	attend_loc("attend_loc", 17),
	hello_loc("hello_loc", 18),
	new_sim_loc("new_sim_loc", 19),
	charging("charging", 20),
	destroy_loc("destroy_loc", 22),
	bi_bin("bi_bin", 23),
	unbind("unbind", 21),
	sleep_mode("sleep_mode", 24);
	
	// 成员变量
	private String name;
	private int value;
	
	// 构造方法
	private PushCb(String name, int value) {
	    this.name = name;
	    this.value = value;
	}

	// get set 方法
	public int getValue() {
	    return value;
	}

	/**
	 * Changes the shared enum constant for the whole process, not just one use.
	 */
	public void setValue(int value) {
	    this.value = value;
	}

	public String getName() {
	    return name;
	}

	/**
	 * Changes only what getName returns; name() and valueOf still use the constant's declared
	 * name.
	 */
	public void setName(String name) {
	    this.name = name;
	}
}
