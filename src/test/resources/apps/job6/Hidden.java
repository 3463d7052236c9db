// Job 6: a type in the class path that job6.types.list does not declare.
public class Hidden {
}
