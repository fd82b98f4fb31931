/*
 * Contract for objects that can be cleared and closed separately.
 */
package app.store;

public interface ResourceHolder {

	void clear();


	void close();
}
