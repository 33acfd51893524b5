/*
 * Holds one int value, set when built and changed directly.
 */
package unnamed;

public final class IntStamp {

	public int value;//数据
	
	public IntStamp(int v ){
		value 		= v ;
	}
}
