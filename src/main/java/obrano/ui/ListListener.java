package obrano.ui;

/**
文件功能描述        : List监听接口。
*/
public interface ListListener {
    /**
     * dataChanged
     */
    public void dataChanged();
}
