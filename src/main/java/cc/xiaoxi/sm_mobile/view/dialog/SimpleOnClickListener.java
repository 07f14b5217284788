/*
 * One-method callback; dialog builders call onClick with themselves as target.
 */
package cc.xiaoxi.sm_mobile.view.dialog;

/**
 * Simple OnClick Listener
 */ 
public abstract class SimpleOnClickListener<T>{
	public abstract void onClick(T target);
}
