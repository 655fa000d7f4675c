/*
 * Creates a wf5 controller from a vs2 and an rs2, or supplies a default one.
 */
package unnamed;

public interface ControllerProvider {

    wf5 createController(vs2 arg1, rs2 arg2);

    wf5 getDefaultController();
}
