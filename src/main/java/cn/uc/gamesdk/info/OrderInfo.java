/*
 * Serializable record of a game order: its id, amount, and payment method id and name. Several
 * pairs of accessors share one field each: getAmount and getOrderAmount both use amount,
 * getPayType and getPayWay both use payWay, and getPayTypeName and getPayWayName both use
 * payWayName. A value set through either name is therefore seen through both.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 游戏订单信息
 * 
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 4600708995969626505L;
	private float amount;
	/**
	 * Both strings stay null until a setter assigns them.
	 */
	private String orderId, payWayName;
	// 支付方式id
	private int payWay;

	/**
	 * @return 获取订单实际支付金额
	 */
	public float getAmount() {
		return amount;
	}

	public float getOrderAmount() {
		return amount;
	}

	/**
	 * @return 获取订单号
	 */
	public String getOrderId() {
		return orderId;
	}

	public int getPayType() {
		return payWay;
	}

	public String getPayTypeName() {
		return payWayName;
	}

	/**
	 * @return 获取支付方式id
	 */
	public int getPayWay() {
		return payWay;
	}

	/**
	 * @return 获取支付方式名称
	 */
	public String getPayWayName() {
		return payWayName;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setOrderAmount(float amount) {
		this.amount = amount;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayType(int payWay) {
		this.payWay = payWay;
	}

	public void setPayTypeName(String payWayName) {
		this.payWayName = payWayName;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}
}
