package app.privorix.cybergo.bean;

/**
 * 用户信息。Every field is a string and null until set.
 */
public class Userbean {
	private String name;// 用户名
	private String nickname;// 昵称
	private String sex;// 性别 1男
	private String birthday;// 生日（含time的json）
	private String email;// 邮箱
	private String user_score;// 趣分
	private String user_q_score;// 趣豆
	private String level_id;// 等级id
	private String lev_mark;// 等级

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUser_score() {
		return user_score;
	}

	public void setUser_score(String user_score) {
		this.user_score = user_score;
	}

	public String getUser_q_score() {
		return user_q_score;
	}

	public void setUser_q_score(String user_q_score) {
		this.user_q_score = user_q_score;
	}

	public void setLevel_id(String level_id) {
		this.level_id = level_id;
	}

	public String getLev_mark() {
		return lev_mark;
	}

	public void setLev_mark(String lev_mark) {
		this.lev_mark = lev_mark;
	}
}
