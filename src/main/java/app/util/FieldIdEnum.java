package app.util;

public interface FieldIdEnum {
    short getThriftFieldId();
}
