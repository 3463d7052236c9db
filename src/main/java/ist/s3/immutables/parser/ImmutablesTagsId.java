package ist.s3.immutables.parser;

/**
 * Tag ids of the immutables parser; the generated code uses their values inlined (see ImmutablesXmlElementIds).
 */
public interface ImmutablesTagsId {
}
