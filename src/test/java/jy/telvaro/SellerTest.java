package jy.telvaro;

public class SellerTest extends AppTest {
}
