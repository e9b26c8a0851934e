package unnamed;

/**
 * Base of the item type support classes, which offer static helpers only.
 */
public class NodeTypeBase
{
}
