/*
 * Plain mutable pair that holds a name and an integer count.
 */
package app.task;

public class NamedCount{
    public String name;
    public int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
