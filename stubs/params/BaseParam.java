// Stand-in for the render engine's params.BaseParam (the base of an effect's parameters).
package params;

public class BaseParam {
}
