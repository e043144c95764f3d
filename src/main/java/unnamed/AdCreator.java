/*
 * Declares one method that builds an n04 of AdT from a task type and a task id.
 */
package unnamed;

public interface AdCreator<AdT> {

    n04<AdT> createAd(int taskType, String taskId);

}
