/*
 * Interface for objects that advance one step at a time and can be reset.
 */
package IxvaLin;

public interface Steppable {

    public void doStep();

    public void doReset();

}
