// The library's example: fetches a product's definition over HTTP and prints the Payload of each frame.
// Usage: Example URL PRODUCT_KEY BASE64_FRAME...

import com.gizwits.datapoint.interfaces.DatapointFactory;
import com.gizwits.datapoint.interfaces.IDatapointLoader;
import com.gizwits.datapoint.interfaces.IParser;
import com.gizwits.datapoint.parser.HttpParser;

public class Example {

    public static void main(String[] args) {
        // Final so the loader below can read it.
        final String url = args[0];
        DatapointFactory.getInstance().setLoader(new IDatapointLoader() {
            @Override
            public IParser getParser(String productKey) {
                // A null application id requests /datapoint with no X-Application-Id header.
                return HttpParser.getDataPoint(url, productKey, null);
            }

            @Override
            public void datapointChanged(String productKey) {
            }
        });
        // Customized product keys skip the loader.
        IParser parser = DatapointFactory.getInstance().getParser(args[1]);
        for (int i = 2; i < args.length; i++) {
            // Prints "null" for a frame that is not a device frame.
            System.out.println(parser.parse(args[i]));
        }
    }
}
