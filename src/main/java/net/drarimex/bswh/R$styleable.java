package net.drarimex.bswh;

/**  Attribute ids of a styleable resource. */
public final class R$styleable {
  /**
   * Twelve ids, kept in ascending numeric order.
   */
  public static final int[] attributeIds = {
    2130903345, 2130903349, 2130903350, 2130903351, 2130903481, 2130903702, 2130903808,
    2130903972, 2130903973, 2130904024, 2130904025, 2130904026
  };
}
