package com.ecommerce.netpay;

/**
 * <code>IPayCallback.java</code> Class
 * <p>
 * 该接口为所有支付平台接口回调定义标准，所需适配器必须来自接本接口<br>
 * 即：如果要增加一个或多个支付平台，并使用同一个回调逻辑，它必须实现本接口
 */
public interface IPayCallback {

	/**
	 * 指定 INetPay 实例是否需要进行回调处理
	 * <p>
	 * 本方法定义回调过程中的处理逻辑过程
	 * <p>
	 * 本方法返回一个布尔值，用来标示支付结果是否交由 payCallback 方法进行处理<br>
	 * 该布尔值直接返回支付平台回调方法payCallback 用来决定是否传送一个成功支付信息到支付平台<br>
	 * 以免支付平台在重复此信息的通知将引起应用系统错误<br>
	 * 
	 * <ul>
	 * <li>其中，如果为true则表示需要通过调用 payCallback 进行处理，并且对该请求返回成功</li>
	 * <li>如果为false，表示不做特别处理，应用系统相应的该请求，并返回成功</li>
	 * </ul>
	 * 
	 * @see INetPay
	 * @param in_objINetPay
	 *            INetPay 当前回调的的支付平台实例接口
	 * 
	 * @return boolean 是否需要完成 payCallback 处理，如果为true则表示需要该指定支付平台的处理过程
	 */
	public boolean isNeedHandle(INetPay in_objINetPay);

	/**
	 * 指定支付平台实例回调处理实现
	 * <p>
	 * 本方法实现指定支付平台 in_objINetPay 回调时的逻辑处理过程
	 * <p>
	 * 该过程的完成由 payCallBack的 isNeedHandle 方法指定
	 * <ul>
	 * <li>本方法中如果需要进一步确认和判断支付结果，可以调用参数
	 * <code>in_objINetpay</code>的 completeStatus 方法
	 * </li>
	 * </ul>
	 * 
	 * @see INetPay
	 * @param in_objINetPay
	 *            INetPay 当前的回调的支付平台实例接口
	 * @param in_iPayStatus
	 *            int 当前需要回调完成的支付结果状态
	 */
	public void payCallback(INetPay in_objINetPay, int in_iPayStatus);
}
