/*
 * Sample class tagged with Description; each method carries a Name annotation for reflection, and
 * getName returns null.
 */
package Annotation;

@Description("javaeye,zuo zui bang de")
public class JavaEyer {

    @Name(community = "javaEye", originate = "chuangshiren:alice")
    public String getName() {
        return null;
    }

    @Name(community = "springside", originate = "chuangshiren:bob")
    public String getName2() {
        return "USE 2 ID Do Something!";
    }
}
