/*
 * Holds one payment channel as sent by the server: its id, name, type, amounts, rate, bank code
 * and an optional list of child channels. Setting the type also picks the logo drawable name that
 * PPSGameQudaoAdapter uses for the row image. Amounts are kept as one comma-separated string;
 * existMoney checks a whole-number amount against it and getMoney splits it into pieces. It
 * implements Serializable, so the whole object, child channels included, can be serialized.
 */
package com.ixlero.sdk.adapter;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import com.ixlero.sdk.platform.PPSPaymetManager;

/**
 * 支付渠道
 */
public class PPSQudao implements Serializable{

	/**
	 * A fixed serialVersionUID keeps older serialized forms readable after the class is rebuilt,
	 * as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 7000923559741444383L;

	/**渠道ID*/
	private String qudao_id;
	/**渠道类型对应图片资源*/
	private String qudao_pic;
	/**支付金额*/	
	private String pay_money;
	/**充值金额对应游戏币*/
	private String bi_per_rmb;
	/**渠道名称*/
	private String qudao_name;
	/**商家标识*/
	private String bi_name;
	/**显示分级标识*/
	private boolean dlink;
	/**子渠道*/
	private List<PPSQudao> childrenQudao;
	/**确定分级方式*/
	private String type;
	/**充值金额折扣*/
	private String pay_rate;
	/**不同银行编码 */
	private String bank_code;
	/**
	 * 是否是有post
	 */
	private boolean isPost;
	
	/**银联收银台对应的金额map */
	private Map<String,String> moneyMap;
	
	private String moneyName;

	public String getBank_code() {
		return bank_code;
	}

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public String getQudao_id() {
		return qudao_id;
	}

	public void setQudao_id(String qudao_id) {
		this.qudao_id = qudao_id;
	}
	
	public String getPay_money() {
		return pay_money;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}
	
	public String getBi_per_rmb() {
		return bi_per_rmb;
	}

	public void setBi_per_rmb(String bi_per_rmb) {
		this.bi_per_rmb = bi_per_rmb;
	}

	public String getQudao_pic() {
		return qudao_pic;
	}

	public void setQudao_pic(String qudao_pic) {
		this.qudao_pic = qudao_pic;
	}

	public String getBi_name() {
		return bi_name;
	}

	public void setBi_name(String bi_name) {
		this.bi_name = bi_name;
	}

	public boolean getDlink() {
		return dlink;
	}

	public void setDlink(boolean dlink) {
		this.dlink = dlink;
	}

	/**
	 * @param dlink 服务器的DLINK值, "open" 为网页支付
	 */
	public void setDlink(String dlink) {
		// Only the exact string "open" gives true; null, "OPEN" and every other value give false,
		// and calling equals on the literal means a null argument throws nothing.
		this.dlink = "open".equals(dlink);
	}

	public List<PPSQudao> getChildrenQudao() {
		return childrenQudao;
	}

	public void setChildrenQudao(List<PPSQudao> childrenQudao) {
		this.childrenQudao = childrenQudao;
	}

	public String getQudao_name() {
		return qudao_name;
	}

	public void setQudao_name(String qudao_name) {
		this.qudao_name = qudao_name;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		// An unmatched or null type keeps the default picture name; each constant is compared with
		// equals against type, so a null type raises no exception.
		String pic = "ppsgame_payment";
		if(PPSPaymetManager.MO9.equals(type)){
			pic = "ppsgame_mo9";
		}
		if(PPSPaymetManager.UPMP.equals(type)){
			pic = "ppsgame_yinlian";
		}
		//手机财付通
		if(PPSPaymetManager.TENPAYWAP.equals(type)){
			pic = "ppsgame_caifutong";
		}
		//手机支付宝
		if(PPSPaymetManager.ALIPAYWAP.equals(type)){
			pic = "ppsgame_alipay_wap";
		}
		//PC端 支付宝
		if(PPSPaymetManager.ALIPAYSECURE.equals(type)){
			pic = "ppsgame_alipay";
		}
		// The picture follows the type only through this method; a later setQudao_pic call can
		// replace it.
		setQudao_pic(pic);
	}

	public String getPay_rate() {
		return pay_rate;
	}

	public void setPay_rate(String pay_rate) {
		this.pay_rate = pay_rate;
	}

	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	public Map<String, String> getMoneyMap() {
		return moneyMap;
	}

	public void setMoneyMap(Map<String, String> moneyMap) {
		this.moneyMap = moneyMap;
	}

	public String getMoneyName() {
		return moneyName;
	}

	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}
	
	/**
	 * 是否是此充值渠道包含的充值金额 
	 * @param money 充值金额(元)
	 * @return 
	 */
	public boolean existMoney(int money){
		// A channel with a null or empty amount list contains no amount.
		if(TextUtils.isEmpty(pay_money)){
			return false;
		}
		
		boolean result = false;
		// Example: with pay_money "10,50,100" and money 50, "10" fails to match, "50" matches and
		// the method returns true at once. The pieces are not trimmed, so "10, 50" gives " 50",
		// which fails to parse.
		String moneys[] = pay_money.split(",");
		for(String m : moneys){
			try{
				result = Integer.parseInt(m) == money;
				if(result)
					return result;				
			}catch(NumberFormatException e){
				// A piece that fails to parse is logged and skipped, and result keeps its false
				// value, so the scan goes on to the next piece.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 获取当前充值渠道的充值金额
	 * @return
	 */
	public String[] getMoney(){
		// Unlike existMoney, this needs pay_money to be set. "10,50,100" gives {"10","50","100"},
		// and String.split drops any empty trailing pieces.
		return pay_money.split(",");
	}
}
